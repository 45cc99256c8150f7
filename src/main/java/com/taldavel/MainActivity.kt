/*
 * React activity whose JS root component is named main, with its delegate wrapped by Expo's
 * ReactActivityDelegateWrapper. Link data goes to a BranchIOProvider on every start and on every
 * new intent.
 */
package com.taldavel

import android.content.Intent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.taldavel.branchio.BranchIO
import com.taldavel.branchio.BranchIOProvider
import expo.modules.ReactActivityDelegateWrapper

/**
 * The app's start: a React activity whose creation runs the Expo packages' activity listeners.
 */
class MainActivity : ReactActivity() {
  private val branchIO: BranchIOProvider = BranchIO()

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
    ReactActivityDelegateWrapper(this, true, ReactActivityDelegate(this, mainComponentName))

  override fun onStart() {
    super.onStart()
    // Runs on every start, not only the first, with the data of the intent the activity holds now;
    // that data may be null.
    branchIO.initSession(intent?.data, this)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // The new intent is passed on directly because getIntent keeps returning the old one unless
    // setIntent is called.
    branchIO.onNewIntent(intent)
  }
}
