/*
 * Period choices, each carrying its Slovenian label text.
 */
package si.dortenia.dnevnikzaposlenih.model

enum class FilterObdobja(val naziv: String) {
    TA_MESEC("Ta mesec"),
    PREJSNJI_MESEC("Prejšnji mesec"),
    TO_LETO("To leto"),
    VES_CAS("Ves čas")
}
