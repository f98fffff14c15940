/*
 * Shows one company message, passed in as JSON, with its comment thread, and lets a signed-in
 * attendee post a new comment. onCreate parses the "company_message" argument and builds the
 * repository and avatar loader. onProgressHidden fills in the subject, message, author and company
 * avatars, then fetchComments loads the comments and showComments attaches a fresh adapter.
 * setupData wires the comment field's Done action to postUserText. On success that post clears the
 * field, refetches the comments and publishes a PostEvent on the default EventBus.
 */
package io.aida.plato.activities.marketplace

import agency.tango.android.avatarview.views.AvatarView
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.pnikosis.materialishprogress.ProgressWheel
import de.greenrobot.event.EventBus
import io.aida.plato.AppPreferences
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.base.StringResolver
import io.aida.plato.activities.posts.CommentsAdapter
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.resources.AppIds
import io.aida.plato.model.CommentList
import io.aida.plato.model.CompanyMessage
import io.aida.plato.app.R
import io.aida.plato.repository2.CompanyMessageRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.UserRepository
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts

class CompanyMessageFragment : StarterFragment() {
    private lateinit var service: UserRepository
    /**
     * Parsed once in onCreate; its id keys both the comment fetch and the comment post.
     */
    private lateinit var company_message: CompanyMessage
    private lateinit var list_adapter: CommentsAdapter
    private lateinit var image_loader: AvatarLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        strings = StringResolver(activity, level)
        // args!! throws if the fragment was created without arguments, and the "company_message"
        // string must be JSON that CompanyMessage can read.
        val company_message_json = args!!.getString("company_message")
        val json_obj = JsonParser.parse(company_message_json)
        company_message = CompanyMessage(json_obj)
        // Only fetchUserRecord and postUserText are called on this repository in this fragment.
        service = CompanyMessageRepository(activity, level) as UserRepository
        image_loader = AvatarLoader()
    }

    /**
     * Binds the header views from the parsed message before any network call, so the message text
     * is visible while the comments are still loading.
     */
    override fun onProgressHidden() {
        (requireView().findViewById<View>(AppIds.ViewIds.subject) as TextView).text = company_message.subject
        (requireView().findViewById<View>(AppIds.ViewIds.message) as TextView).text = company_message.message
        val user = company_message.user
        (requireView().findViewById<View>(AppIds.ViewIds.person) as TextView).text = user.fullName
        // The author avatar uses the user's photo URL and first name, and the company avatar below
        // uses the logo URL and company name.
        image_loader.load(requireView().findViewById<View>(AppIds.ViewIds.profile_image) as AvatarView, user.photoUrl, user.firstName)
        val company = company_message.company
        image_loader.load(requireView().findViewById<View>(AppIds.ViewIds.company_image) as AvatarView, company.logoUrl, company.name)
        fetchComments()
    }

    /**
     * Hides the list and shows a spinning overlay until comments arrive; it runs on first display
     * and again after each successful post, so a new comment shows up.
     */
    private fun fetchComments() {
        requireView().findViewById<View>(AppIds.ViewIds.list).visibility = View.GONE
        requireView().findViewById<View>(AppIds.ViewIds.overlay).visibility = View.VISIBLE
        (requireView().findViewById<View>(AppIds.ViewIds.overlay_progress) as ProgressWheel).spin()
        service.fetchUserRecord(company_message.id, object : ResultCallback<CommentList>() {
            override fun onResult(success: Boolean, comments: CommentList) {
                // On failure the overlay stays visible and the list stays hidden; isAttached keeps
                // the callback from touching views after the fragment has left its activity.
                if (success && isAttached()) {
                    requireView().findViewById<View>(AppIds.ViewIds.list).visibility = View.VISIBLE
                    requireView().findViewById<View>(AppIds.ViewIds.overlay).visibility = View.GONE
                    showComments(comments)
                }
            }
        })
    }

    /**
     * A new LinearLayoutManager and CommentsAdapter are built on every load, and the old adapter
     * is replaced rather than updated; newAdapter from the base fragment wraps it.
     */
    private fun showComments(comments: CommentList) {
        val manager = LinearLayoutManager(activity)

        list_adapter = CommentsAdapter(activity, level, comments, "", false)

        (requireView().findViewById<View>(AppIds.ViewIds.list) as RecyclerView).layoutManager = manager
        (requireView().findViewById<View>(AppIds.ViewIds.list) as RecyclerView).setHasFixedSize(true)
        (requireView().findViewById<View>(AppIds.ViewIds.list) as RecyclerView).adapter = newAdapter(list_adapter)
    }

    /**
     * Lookups through the nullable view yield null casts if the view is gone, while the
     * requireView lookups throw instead.
     */
    override fun refresh() {
        palette.applyGradient(view)

        palette.applyCardColor(view?.findViewById<View>(AppIds.ViewIds.edit_container) as RelativeLayout?)
        palette.applySurfaceColors(listOf(requireView().findViewById<View>(AppIds.ViewIds.comment_edit) as TextView))
        (requireView().findViewById<View>(AppIds.ViewIds.posting_progress) as ProgressWheel).setBarColor(palette.textOnCardColor())

        (requireView().findViewById<View>(AppIds.ViewIds.comment_edit) as TextView).hint = strings.getString("comment.labels.comments_hint")

        // Entries may be null when a lookup finds nothing; the list is passed to applyCardAndTexts
        // with an empty second list.
        val texts = listOf<TextView?>(
                view?.findViewById<View>(AppIds.ViewIds.subject) as TextView?,
                view?.findViewById<View>(AppIds.ViewIds.message) as TextView?,
                view?.findViewById<View>(AppIds.ViewIds.person) as TextView?)

        palette.applyCardAndTexts(
                view?.findViewById<View>(AppIds.ViewIds.company_message_card) as RelativeLayout?, texts, ArrayList<TextView>())
    }

    override fun setupViews() {

    }

    override fun setupData() {
        // The posting spinner starts hidden and is shown only while a comment post is in flight.
        requireView().findViewById<View>(AppIds.ViewIds.posting_progress).visibility = View.GONE
        (requireView().findViewById<View>(AppIds.ViewIds.comment_edit) as TextView).setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The field is looked up again inside the listener rather than using the textView
                // parameter; both refer to the comment field this listener is attached to.
                val comment_edit = requireView().findViewById<View>(AppIds.ViewIds.comment_edit) as TextView
                val body = comment_edit.text.toString()
                // A blank body, as judged by StringUtils.isBlank, only shows the validation toast
                // and sends nothing.
                if (StringUtils.isBlank(body)) {
                    Toasts.showSecondaryToast(activity, strings.getString("comment.message.validation"))
                } else {
                    // The spinner becomes visible before the request so the user sees that the
                    // post has started.
                    requireView().findViewById<View>(AppIds.ViewIds.posting_progress).visibility = View.VISIBLE
                    (requireView().findViewById<View>(AppIds.ViewIds.posting_progress) as ProgressWheel).spin()
                    service.postUserText(company_message.id, body, object : ResultCallback<String>() {
                        override fun onResult(success: Boolean, record_id: String) {
                            // If the fragment is detached when the result arrives, nothing is
                            // updated, including the spinner.
                            if (isAttached()) {
                                requireView().findViewById<View>(AppIds.ViewIds.posting_progress).visibility = View.GONE
                                if (success) {
                                    (requireView().findViewById<View>(AppIds.ViewIds.comment_edit) as TextView).text = ""
                                    // Refetching hides the list behind the overlay again until the
                                    // refreshed thread, now including the new comment, arrives.
                                    fetchComments()
                                    // The event carries the new record id and the "CompanyMessage"
                                    // type to any subscribers on the default bus.
                                    EventBus.getDefault().post(PostEvent(record_id, "CompanyMessage"))
                                    // Duration 0 is Snackbar.LENGTH_LONG.
                                    Snackbar.make(requireView(), strings.getString("comment.message.success"), 0).show()
                                } else {
                                    Snackbar.make(requireView(), strings.getString("comment.message.error"), 0).show()
                                }
                            }
                        }
                    })
                }
                // Returning true consumes the Done action whether or not the body was valid; false
                // lets other editor actions fall through to default handling.
                true
            } else {
                false
            }
        }
        // Commenting is only possible for a signed-in attendee
        if (!AppPreferences.hasAttendeeIdentity(activity, level)) {
            (requireView().findViewById<View>(AppIds.ViewIds.comment_edit) as TextView).isEnabled = false
            (requireView().findViewById<View>(AppIds.ViewIds.comment_edit) as TextView).hint = strings.getString("comment.message.login_to_post")
        }
    }

    override fun bindContent() {
        // No data is loaded here; the message itself already came from the arguments in onCreate.
        hideProgress()
    }

    override fun getLayoutId(): Int {
        return R.layout.company_message
    }

    /**
     * Only delegates to the base class; no listeners or requests are cancelled here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
