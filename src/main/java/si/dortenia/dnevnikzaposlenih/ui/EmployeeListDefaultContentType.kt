/*
 * A function object that returns null for whatever argument it receives.
 */
package si.dortenia.dnevnikzaposlenih.ui

object EmployeeListDefaultContentType :
    Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
