/*
 * Holds the domain id and URL that initCmp hands to the OneTrust consent controller.
 */
package com.norsalix.green.generalcocossdk

data class OneTrustInitParams(
    val domainId: String,
    val domainUrl: String
) {
    override fun toString(): String = "InitOneTrustParams(domainId=$domainId, domainUrl=$domainUrl)"
}
