// Stand-in for Cloud Firestore (a cloud database that can't be had here): a small document store
// in memory. Objects are stored as maps of their fields and rebuilt from them, like the real one.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier

class FirebaseFirestore private constructor() {
    private val zbirke = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String) = CollectionReference(zbirke.getOrPut(collectionPath) { linkedMapOf() })

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val dokumenti: MutableMap<String, Map<String, Any?>>,
    private val pogoj: (Map<String, Any?>) -> Boolean = { true }
) {
    fun whereEqualTo(field: String, value: Any?) = Query(dokumenti) { pogoj(it) && it[field] == value }

    fun get(): Task<QuerySnapshot> = Tasks.forResult(
        QuerySnapshot(synchronized(dokumenti) { dokumenti.values.filter(pogoj).map(::QueryDocumentSnapshot) })
    )
}

class CollectionReference internal constructor(dokumenti: MutableMap<String, Map<String, Any?>>) : Query(dokumenti) {
    fun document(documentPath: String) = DocumentReference(dokumenti, documentPath)
}

class DocumentReference internal constructor(
    private val dokumenti: MutableMap<String, Map<String, Any?>>,
    val id: String
) {
    fun set(data: Any): Task<Void> {
        // Every non-static field declared on the class itself is stored under its own name,
        // including private ones but not inherited ones. Firestore instead maps public getters and
        // fields, including inherited ones.
        val polja = polja(data.javaClass).associate { it.name to it.get(data) }
        synchronized(dokumenti) { dokumenti[id] = polja }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        synchronized(dokumenti) { dokumenti.remove(id) }
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(private val dokumenti: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = dokumenti.iterator()
}

class QueryDocumentSnapshot internal constructor(private val podatki: Map<String, Any?>) {
    /** Builds the object with its no-argument constructor, then sets each stored field. */
    fun <T> toObject(valueType: Class<T>): T {
        val objekt = valueType.getDeclaredConstructor().newInstance()
        for (polje in polja(valueType)) if (polje.name in podatki) polje.set(objekt, podatki[polje.name])
        return objekt
    }
}

private fun polja(razred: Class<*>) =
    razred.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }
