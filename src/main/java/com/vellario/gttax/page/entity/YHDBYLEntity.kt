/*
 * Holds one person row of the step-one form as nullable strings; the form stores relationType as a
 * 1-based position in its relation list.
 */
package com.vellario.gttax.page.entity

data class YHDBYLEntity(
    var id: String? = null,
    var zxId: String? = null,
    var name: String? = null,
    var idType: String? = null,
    var idNumber: String? = null,
    var totalMedicalAmount: String? = null,
    var selfMedicalAmount: String? = null,
    var relationType: String? = null
    )
