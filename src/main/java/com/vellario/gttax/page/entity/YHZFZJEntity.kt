/*
 * Plain data holder of nullable string fields that all default to null, so it can be built empty
 * and then filled field by field.
 */
package com.vellario.gttax.page.entity

data class YHZFZJEntity(
    var id: String? = null,
    var zxId: String? = null,
    var fwAddress: String? = null,
    var rentPersonName: String? = null,
    var rentIdType: String? = null,
    var rentIdNumber: String? = null,
    var rentUnitName: String? = null,
    var rentUnitCode: String? = null,
    var workCity: String? = null,
    var rentContractNumber: String? = null,
    var rentStartDate: String? = null,
    var rentEndDate: String? = null
    )
