/*
 * Reads the phone number passed in by the OTP login screen and watches a PIN view. As soon as the
 * entry reaches four characters, it sends them with that number to confirmPhone. On success it
 * calls openSplash. On failure it hides the overlay and shows a locked message for status 403 or a
 * generic error for any other status. refresh themes the gradient, the PIN view and the message
 * text.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.chaos.view.PinView
import io.aida.plato.AppConfig
import io.aida.plato.activities.login.BaseLoginActivity
import io.aida.plato.resources.AppIds
import io.aida.plato.model.User
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.IndexedResultCallback
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.Toasts

class HiveMonkPhoneResetPinActivity : BaseLoginActivity() {

  lateinit var phoneVal : String
  lateinit var userService: UserApiClient

  override fun setupViews() {
    setContentView(R.layout.hm_phone_reset_pin)
    // The !! throws if the activity is started without extras. The OTP login screen always
    // supplies a "phone" extra.
    val extras = intent.extras!!
    phoneVal = extras.getString("phone")
    userService = UserApiClient(this, level)
    val pinView = findViewById<PinView>(AppIds.ViewIds.pin_view)
    // Focus is placed on the PIN view so the user's typing goes straight into it.
    pinView.requestFocus()
  }

  override fun setupData() {
    val pinView = findViewById<PinView>(AppIds.ViewIds.pin_view)
    pinView.addTextChangedListener(object: TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        // Confirm the code as soon as all four digits are entered
        if (p0.toString().length == 4) {
          findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.VISIBLE
          // A new request is sent each time the text becomes exactly four characters. For example,
          // deleting one digit and typing another sends a second request.
          userService.confirmPhone(p0.toString(), phoneVal, object : IndexedResultCallback<User>() {
            override fun onResult(success: Boolean, statusCode: Int, t: User?) {
              if (success) {
                // The overlay is not hidden here, unlike in the failure branch.
                openSplash()
              } else {
                findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.GONE
                // Only status 403 selects the locked message. Every other failure status gets the
                // generic error message.
                if (statusCode == 403) {
                  Toasts.showToast(this@HiveMonkPhoneResetPinActivity, strings.getString("confirm_email.message.locked"))
                } else {
                  Toasts.showToast(this@HiveMonkPhoneResetPinActivity, strings.getString("confirm_email.message.error"))
                }
              }
            }
          })
        }
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }
    })
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun refresh() {
    if (AppConfig.sdkVersion >= 21) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.statusBarColor = palette.primaryDarkColor()
    }
    palette.applyGradient(findViewById(AppIds.ViewIds.container) as RelativeLayout)
    val pinView = findViewById<PinView>(AppIds.ViewIds.pin_view)
    // The line, the text, the cursor and the message below all use the same card colour.
    pinView.setLineColor(palette.cardColor())
    pinView.setTextColor(palette.cardColor())
    pinView.setCursorColor(palette.cardColor())

    val message = findViewById<TextView>(AppIds.ViewIds.message)
    message.setTextColor(palette.cardColor())
    message.text = strings.getString("login.message.otp_sent")
  }
}
