/*
 * Collects a country code and a phone number, asks the user API to send a one-time code to the
 * combined number, and on success hands that number to HiveMonkPhoneResetPinActivity. setupViews
 * inflates the layout and creates userService, and sendOtp relies on it, so setupViews must run
 * before the button can be tapped. setupData wires the button to sendOtp. refresh applies palette
 * colours, fonts and localized strings to the same views.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import com.hbb20.CountryCodePicker
import io.aida.plato.AppConfig
import io.aida.plato.activities.login.BaseLoginActivity
import io.aida.plato.resources.AppIds
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Toasts

class HiveMonkPhoneOtpLoginActivity : BaseLoginActivity() {

  /**
   * Being lateinit, it throws if sendOtp reads it before setupViews has assigned it.
   */
  lateinit var userService: UserApiClient

  override fun setupViews() {
    setContentView(R.layout.hm_phone_otp_login)
    // level is inherited from BaseLoginActivity and is also passed on to the next screen.
    userService = UserApiClient(this, level)
  }

  override fun onResume() {
    super.onResume()
  }

  override fun setupData() {
    findViewById<Button>(AppIds.ViewIds.login).setOnClickListener {
      sendOtp()
    }
  }

  private fun sendOtp() {
    // Gives a value such as "+91". It is trimmed so that the blank check below sees an empty
    // picker as blank.
    val countryCode = findViewById<CountryCodePicker>(AppIds.ViewIds.country_code).selectedCountryCodeWithPlus.trim()
    val phone = findViewById<EditText>(AppIds.ViewIds.phone).text.toString().trim()
    // Both parts must be non-blank. Otherwise only a validation toast is shown and no request is
    // made.
    if (phone.isNotBlank() && countryCode.isNotBlank()) {
      // The overlay stays up while the request runs. Only the failure branch hides it, because
      // success leaves this screen.
      findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.VISIBLE
      // The parts are joined with no separator. For example, "+91" plus "9876543210" gives
      // "+919876543210", so a number typed with its own prefix would carry it twice.
      val fullPhone = countryCode + phone
      userService.requestPhoneOtp(fullPhone, object: ResultCallback<Void>() {
        override fun onResult(success: Boolean, t: Void?) {
          if (success) {
            // The same combined number goes forward, so the next screen confirms against the
            // number the code was sent to.
            startResetPinActivity(fullPhone)
          } else {
            findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.GONE
            Toasts.showToast(this@HiveMonkPhoneOtpLoginActivity, strings.getString("forgot_pin.message.error_phone"))
          }
        }
      })
    } else {
      Toasts.showSecondaryToast(this, strings.getString("login.message.validation"))
    }
  }

  private fun startResetPinActivity(phone: String) {
    val intent = Intent(this, HiveMonkPhoneResetPinActivity::class.java)
    // The "phone" key must match the key HiveMonkPhoneResetPinActivity reads from its extras.
    IntentBuilder(intent)
            .putParcelable("level", level)
            .putString("phone", phone)
            .apply()
    startActivity(intent)
    // Finishing removes this screen, so pressing back from the PIN screen does not return here.
    finish()
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  override fun refresh() {
    // The status bar colour API exists only from API 21 on. @TargetApi silences the lint warning
    // for the calls inside this guard.
    if (AppConfig.sdkVersion >= 21) {
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      // The translucent-status flag is cleared so that the statusBarColor set next is drawn.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      window.statusBarColor = palette.primaryDarkColor()
    }
    findViewById<EditText>(AppIds.ViewIds.phone).typeface = secondaryFont
    findViewById<Button>(AppIds.ViewIds.login).typeface = accentFont
    palette.applyGradient(findViewById(AppIds.ViewIds.container) as RelativeLayout)
    palette.applySecondaryButtons(listOf(findViewById<Button>(AppIds.ViewIds.login)))

    findViewById<EditText>(AppIds.ViewIds.phone).hint = strings.getString("login.labels.phone")
    findViewById<EditText>(AppIds.ViewIds.phone).setBackgroundColor(palette.fallbackColor9())
    findViewById<Button>(AppIds.ViewIds.login).text = strings.getString("login.labels.continue")

    val onBgTexts = listOf(findViewById<EditText>(AppIds.ViewIds.phone))
    palette.applyOnBgTexts(onBgTexts, emptyList())
    // All three separators use the on-background text colour at 10% alpha.
    findViewById<View>(AppIds.ViewIds.bottom_sep).setBackgroundColor(ImageUtils.withAlpha(palette.textOnBgColor(), 0.1f))
    findViewById<View>(AppIds.ViewIds.top_sep).setBackgroundColor(ImageUtils.withAlpha(palette.textOnBgColor(), 0.1f))
    findViewById<View>(AppIds.ViewIds.ver_sep).setBackgroundColor(ImageUtils.withAlpha(palette.textOnBgColor(), 0.1f))
    findViewById<CountryCodePicker>(AppIds.ViewIds.country_code).setContentColor(palette.textOnBgColor())
  }
}
