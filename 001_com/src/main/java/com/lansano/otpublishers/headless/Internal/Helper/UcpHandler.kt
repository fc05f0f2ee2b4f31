package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

/** The UCP sheet's choices for one SDK instance (the sheet saves through the same instance). */
class UcpHandler(sdk: OTPublishersHeadlessSDK) : ConsentPreferenceHelper(sdk)
