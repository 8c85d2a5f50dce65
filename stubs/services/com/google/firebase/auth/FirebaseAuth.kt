// Stand-in for Firebase Authentication (a sign-in service that can't be had here): accounts are
// kept in memory for the life of the process. Only the members that the app calls.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser(val uid: String, val email: String?)

class AuthResult(val user: FirebaseUser)

class FirebaseAuthException(message: String) : Exception(message)

class FirebaseAuth private constructor() {
    private val racuni = mutableMapOf<String, Pair<String, FirebaseUser>>()

    var currentUser: FirebaseUser? = null
        private set

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        // Any non-blank pair passes and the returned task is already complete. Firebase also
        // rejects a malformed email or a password under six characters, and it completes its task
        // later.
        if (email.isBlank() || password.isBlank()) return napaka("The email address and password must not be empty.")
        if (email in racuni) return napaka("The email address is already in use by another account.")
        racuni[email] = password to FirebaseUser(UUID.randomUUID().toString(), email)
        return signInWithEmailAndPassword(email, password)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val (geslo, uporabnik) = racuni[email] ?: return napaka("There is no user record corresponding to this identifier.")
        if (geslo != password) return napaka("The password is invalid or the user does not have a password.")
        currentUser = uporabnik
        return Tasks.forResult(AuthResult(uporabnik))
    }

    fun signOut() {
        currentUser = null
    }

    private fun napaka(sporocilo: String): Task<AuthResult> = Tasks.forException(FirebaseAuthException(sporocilo))

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
