/*
 * Exposes the store-enabled activity chain as an open CocosSDK class for subclassing.
 */
package com.norsalix.green.cocossdk

import com.norsalix.green.cocossdk.store.StoreWrapper

open class CocosSDK : StoreWrapper()
