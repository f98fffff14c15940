/*
 * Holds app-wide settings and chooses which activity class to open. Fixed defaults include the
 * URLs, the page size and the default organisation level; the base and graph URLs can be
 * overridden by system properties. One lookup maps a login-type string to a login activity class,
 * and another maps the current organisation's navigation type to a home activity class. Helpers
 * derive the app name, the AWS client protocol and the locale from the context, the region data or
 * the saved preferences. The home choice reads the organisation store for the given level, and the
 * locale reads the language saved for that level.
 */
package io.aida.plato

import android.content.Context
import android.os.Build
import com.amazonaws.ClientConfiguration
import com.amazonaws.Protocol
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import io.aida.plato.activities.login.active_directory.OAuthLoginActivity
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity
import io.aida.plato.activities.login.external.ExternalLoginNoPassActivity
import io.aida.plato.activities.login.external.ExternalPinLoginActivity
import io.aida.plato.activities.login.phone_otp.HiveMonkPhoneOtpLoginActivity
import io.aida.plato.activities.login.phone_pin.PhonePinStartActivity
import io.aida.plato.activities.login.social.PublicLoginActivity
import io.aida.plato.activities.navigation.DrawerNavigationActivity
import io.aida.plato.activities.navigation.MarketplaceNavigationActivity
import io.aida.plato.activities.navigation.TopTabsNavigationActivity
import io.aida.plato.activities.splash.SplashActivity
import io.aida.plato.model.App
import io.aida.plato.util.StringUtils
import java.util.Locale

/**
 * App specific configuration parameters to be used across the core application.
 */
object AppConfig {
    /**
     * The SDK version.
     */
    val sdkVersion = Build.VERSION.SDK_INT

    /**
     * A labelRes of 0 means the manifest label was given as literal text rather than a string
     * resource, so nonLocalizedLabel is used; otherwise the resource is resolved through the
     * context, in its current locale.
     */
    fun getAppName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        return if (stringId == 0)
            applicationInfo.nonLocalizedLabel.toString()
        else
            context.getString(stringId)
    }

    /**
     * Default configuration values for the standard application.
     */
    private val BASE_URL = "https://app.service.example"
    private val APP_ID = "YOUR_APP_ID"
    private val SECONDARY_APP_ID = "YOUR_SECONDARY_APP_ID" // unused
    private val THIRD_APP_ID = "YOUR_THIRD_APP_ID" // unused
    /**
     * System.getProperty falls back to BASE_URL when "plato.baseUrl" is unset; the property is
     * read only once, when this object is first initialised, so setting it later has no effect.
     */
    val baseUrl = System.getProperty("plato.baseUrl", BASE_URL)
    private val GRAPH_URL = "https://graph.microsoft.com/v1.0"
    val graphUrl = System.getProperty("plato.graphUrl", GRAPH_URL)
    /**
     * Plato uses this level as the key for the migration flag, temp-dir cleanup and the
     * Crashlytics user lookup, and as the fallback level when a session returns to first-time
     * download.
     */
    val defaultLevel = OrganisationLevel.create(APP_ID, "YOUR_LEVEL_ID_2",
            "7e126afa-eaa4-4704-a548-27214c9b5466")

    /**
     * Identity preference keys mapped to the keys they are copied to on migration.
     */
    val identityAliases: Map<String, String> = object : HashMap<String, String>() {
        // The map is a HashMap subclass filled in its initialiser, so iteration order is
        // unspecified; Plato.onCreate copies each key's preference to its mapped key during the
        // one-time migration.
        init {
            put("ATTENDEE_IDENTITY_59c1e78e-40a5-46b7-ab8a-fc1956eb179b", "ATTENDEE_IDENTITY_c9f3cffe-1ebd-47e3-8c6f-fb812e9d4229")
        }
    }

    /**
     * Legal URLs
     */
    val privacyUrl = "http://www.service.example/privacy-statement"

    val termsUrl = "http://www.service.example/terms-of-use/"

    /**
     * System labels and identifiers
     */
    val supportEmail = "support@service.example"

    val extraInfo = ""

    /**
     * Number of items per page.
     */
    val pageSize: Int
        get() = 50

    /**
     * The organisation argument does not affect the result; matching is exact and case-sensitive.
     * For example, "OAuthLogin" gives OAuthLoginActivity, while "oauthlogin" or any unknown value
     * falls through to EmailPinLoginActivity.
     */
    fun getLoginActivity(organisation : App, loginType: String) : Class<*> {
        when(loginType) {
            "PhonePinLogin" -> {
                return PhonePinStartActivity::class.java
            }
            "EmailPinLogin" -> return EmailPinLoginActivity::class.java
            "ExternalPinLogin" -> return ExternalPinLoginActivity::class.java
            "SocialLogin" -> return PublicLoginActivity::class.java
            "OAuthLogin" -> return OAuthLoginActivity::class.java
            "EmailPasswordLogin" -> return EmailPasswordStartActivity::class.java
            "ExternalLoginNoPass" -> return ExternalLoginNoPassActivity::class.java
            "PhoneOtpLogin" -> return HiveMonkPhoneOtpLoginActivity::class.java
            else -> {
                return EmailPinLoginActivity::class.java
            }
        }
    }

    /**
     * With no current organisation stored for the level, SplashActivity is returned. Otherwise
     * navigation.type 1 gives the drawer layout, 2 gives the marketplace layout, and any other
     * value (0, 3, -1) gives top tabs.
     */
    fun getHomeActivity(context: Context, level: OrganisationLevel) : Class<*> {
        val currentOrganisation = level.createStore(context).current()

        if (currentOrganisation != null) {
            return if (currentOrganisation.navigation.type == 1) {
                DrawerNavigationActivity::class.java
            } else if (currentOrganisation.navigation.type == 2) {
                MarketplaceNavigationActivity::class.java
            } else {
                TopTabsNavigationActivity::class.java
            }
        }


        return SplashActivity::class.java
    }

    /**
     * The AWS clients' connection: HTTPS, or HTTP where the SDK's region data has the region's S3 without HTTPS (a
     * regions file that the system property com.amazonaws.regions.RegionUtils.fileOverride names).
     */
    fun getAwsClientConfiguration(region: Regions): ClientConfiguration {
        val https = Region.getRegion(region).hasHttpsEndpoint("s3")
        return ClientConfiguration().withProtocol(if (https) Protocol.HTTPS else Protocol.HTTP)
    }

    /**
     * A saved language id such as "fr" becomes Locale("fr"); when StringUtils.isNotEmpty rejects
     * the saved value, the device's default locale is used instead.
     */
    fun getLocale(context: Context, level: OrganisationLevel): Locale {
        val languageId = AppPreferences.getLanguage(context, level)
        if (StringUtils.isNotEmpty(languageId)) {
            return Locale(languageId)
        } else {
            return Locale.getDefault()
        }
    }

}
