/*
 * Declares a sealed activity base on Cocos2dxActivity; subclasses must share its package.
 */
package com.norsalix.green.generalcocossdk

import org.cocos2dx.lib.Cocos2dxActivity

sealed class Wrapper : Cocos2dxActivity()
