/*
 * Feeds a sticky-header RecyclerView with the current user's profile rows. A ProfileFieldList,
 * read together with the User, supplies the row count, each row's UserField, its data type and its
 * section index. The data type picks both the layout built in createViewHolderForType and the
 * branch in bindItemViewHolder that fills it, while the section index drives header ids and header
 * titles. Most row taps go through the shared BaseViewHolder, which posts EventBus events or
 * starts activities. Two nested paths add a horizontal badge picker that updates the user's badge
 * and a document row that downloads a PDF into app storage before opening it.
 */
package io.aida.plato.activities.profile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.connects.ConversationsModalActivity;
import io.aida.plato.activities.login.LevelHolder;
import io.aida.plato.activities.login.LevelHolderF;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.App;
import io.aida.plato.model.ProfileField2;
import io.aida.plato.model.ProfileFieldList;
import io.aida.plato.model.Tile;
import io.aida.plato.model.TileList;
import io.aida.plato.model.User;
import io.aida.plato.model.UserField;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements both the standard adapter and the sticky-header adapter contract; the four overrides
 * below only delegate to the public create and bind methods, which cast holders to the classes
 * those methods expect.
 */
public class ProfileAdapter extends RecyclerView.Adapter implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {
    /**
     * Sections of profile fields; every position lookup on it is made together with source.
     */
    private ProfileFieldList items;
    /**
     * User whose values fill the rows, whose badges are listed and whose badge is changed on a
     * badge tap.
     */
    private User source;
    private Context context;
    private final LayoutInflater inflater;
    private final ThemeStyler theme;
    /**
     * Loaded once in the constructor; onItemClicked reads its links for the terms and privacy
     * URLs.
     */
    private final App appConfig;
    private OrganisationLevel level;
    /**
     * Owning fragment; only its attached state is checked before a badge-update result touches
     * views.
     */
    private MyProfileFragment settings;
    /**
     * Looks up localized strings for the toasts shown by the document row.
     */
    private StringResolver translator;

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every item holder made by createViewHolderForType extends the
        // inner BaseViewHolder.
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderViewHolder((HeaderViewHolder) holder, position);
    }

    /**
     * The organisation level is kept for the intents, badge updates and document storage paths
     * built later.
     */
    public ProfileAdapter(Context context,
                          ProfileFieldList ProfileFieldList,
                          OrganisationLevel level,
                          ThemeStyler theme,
                          StringResolver translator,
                          User source, MyProfileFragment settings) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = ProfileFieldList;
        this.level = level;
        this.theme = theme;
        this.translator = translator;
        this.source = source;
        this.settings = settings;
        appConfig = new OrganisationService(context, level).current();
    }

    /**
     * Maps a data type to a layout and holder: 6 gives a document row, the listed navigation types
     * give an icon row, exit and sign-out give a centered text row, the badge type gives a badge
     * strip, and any other type falls through to a title/content row, which the credits branch of
     * bindItemViewHolder relies on. A type added here must be cast to the same holder class in
     * bindItemViewHolder, or binding throws ClassCastException.
     */
    public BaseViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        if (viewType == 6) {//documentTYpe
            return new DocumentViewHolder(inflater.inflate(R.layout.my_briefcase_document, parent, false));
        } else if ((viewType == MyProfileFragment.Companion.getTicketsType())
                || (viewType == MyProfileFragment.Companion.getSessionsType())
                || (viewType == MyProfileFragment.Companion.getConversationsType())
                || (viewType == MyProfileFragment.Companion.getActivityLogType())
                || (viewType == MyProfileFragment.Companion.getLanguageType())
                || (viewType == MyProfileFragment.Companion.getTermsType())
                || (viewType == MyProfileFragment.Companion.getPrivacyType())
                || (viewType == MyProfileFragment.Companion.getEditType())) {
            return new IconViewHolder(inflater.inflate(R.layout.my_briefcase_item, parent, false));
        } else if ((viewType == MyProfileFragment.Companion.getExitContainerType())
                || (viewType == MyProfileFragment.Companion.getSignOutType())) {
            return new CenteredTextViewHolder(inflater.inflate(R.layout.my_briefcase_text_center, parent, false));
        } else if (viewType == MyProfileFragment.Companion.getPickBadgeType()) {
            return new BadgesViewHolder(inflater.inflate(R.layout.my_briefcase_badges, parent, false));
        } else {
            return new TextViewHolder(inflater.inflate(R.layout.my_briefcase_text, parent, false));
        }
    }

    /**
     * Fetches the row through the same findAt lookup getItemViewType used, so the branch taken
     * matches the holder created for this position. holder.item is stored first because the click
     * handler reads it at tap time, which keeps a recycled holder acting on the row it now shows.
     */
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        UserField item = items.findAt(position, source);
        holder.item = item;
        if (item.getDataType() == 6) {//documenTYpe
            DocumentViewHolder documentHolder = (DocumentViewHolder) holder;
            documentHolder.item2 = item;
            documentHolder.title.setText(item.getName());
            // Hides the progress view a recycled document holder may still show from an earlier
            // row.
            documentHolder.progressContainer.setVisibility(View.GONE);
            // Icons are tinted with the theme's secondary colour on every bind; the navigation
            // branches below differ only in the drawable they tint.
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.documents,
                    theme.secondaryColor());
            documentHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getTicketsType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.qr,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getSessionsType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.agenda,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getCreditsType()) {
            TextViewHolder myHolder = (TextViewHolder) holder;
            myHolder.title.setText(item.getName());
            // Credits come from the user, not the field, and are shown as a plain number, e.g. 3
            // becomes "3".
            String credits = String.valueOf(source.getAppointmentCredits());
            myHolder.content.setText(credits);
        } else if (item.getDataType() == MyProfileFragment.Companion.getConversationsType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.chat_black,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getActivityLogType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.activity_log,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getEditType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.profile,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getLanguageType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.translate,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getTermsType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.tos,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getPrivacyType()) {
            IconViewHolder myHolder = (IconViewHolder) holder;
            myHolder.title.setText(item.getName());
            Bitmap bt = ImageUtils.tintedBitmap(context, R.drawable.privacy_policy,
                    theme.secondaryColor());
            myHolder.image.setImageBitmap(bt);
        } else if (item.getDataType() == MyProfileFragment.Companion.getExitContainerType()) {
            CenteredTextViewHolder myHolder = (CenteredTextViewHolder) holder;
            myHolder.title.setText(item.getName());
        } else if (item.getDataType() == MyProfileFragment.Companion.getSignOutType()) {
            CenteredTextViewHolder myHolder = (CenteredTextViewHolder) holder;
            myHolder.title.setText(item.getName());
        } else if (item.getDataType() == MyProfileFragment.Companion.getPickBadgeType()) {
            BadgesViewHolder myHolder = (BadgesViewHolder) holder;
            myHolder.title.setText(item.getName());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            // A new horizontal BadgesAdapter is built on each bind from the user's badges.
            BadgesAdapter adapter = new BadgesAdapter(context, source.getBadges(), level);
            myHolder.list.setLayoutManager(layoutManager);
            myHolder.list.setAdapter(adapter);
        } else {
            TextViewHolder myHolder = (TextViewHolder) holder;
            myHolder.title.setText(item.getName());
            // Generic fields show the user's additional-field value keyed by the field id.
            myHolder.content.setText(source.getAdditionalField(item.getId()));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returns the raw data type, so the type values themselves are the view-type keys
        // createViewHolderForType switches on.
        return items.findAt(position, source).getDataType();
    }

    // Header id: index of the section the position belongs to
    @Override
    public long getHeaderId(int position) {
        // Consecutive positions returning the same index share one sticky header;
        // bindHeaderViewHolder reuses this index to find the title.
        return items.indexAt(position, source);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.text_header_item, parent, false));
    }

    public void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // Same indexAt lookup as getHeaderId, so the title shown belongs to the section that
        // header id stands for.
        int index = items.indexAt(position, source);
        ProfileField2 header = items.get(index);
        holder.title.setText(header.getName());
    }

    @Override
    public int getItemCount() {
        return items.countAll(source);
    }


    /**
     * Row hosting the nested badge list; its RecyclerView gets a layout manager and adapter only
     * when bound.
     */
    public class BadgesViewHolder extends BaseViewHolder {

        public final TextView title;
        public final RecyclerView list;

        public BadgesViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            list = (RecyclerView) view.findViewById(R.id.list);
            applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(itemView, Arrays.asList(title), new ArrayList<>());
        }
    }

    /**
     * Adapter for the badge strip; its fields shadow the outer adapter's context, level, inflater
     * and theme, so code inside uses its own copies, including a ThemeStyler built here from
     * context and level.
     */
    public class BadgesAdapter extends RecyclerView.Adapter {

        private final TileList badges;
        private final LayoutInflater inflater;
        private final ThemeStyler theme;
        private Context context;
        private OrganisationLevel level;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBadgeViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBadge((BadgeViewHolder) holder, position);
        }

        public BadgesAdapter(Context context,
                             TileList badges,
                             OrganisationLevel level) {
            this.context = context;
            this.badges = badges;
            this.level = level;
            this.inflater = LayoutInflater.from(context);
            this.theme = new ThemeStyler(context, level);
        }

        public BadgeViewHolder createBadgeViewHolder(ViewGroup parent, int viewType) {
            return new BadgeViewHolder(inflater.inflate(R.layout.user_badge_item, parent, false));
        }

        /**
         * Stores the Tile on the holder before loading its image, because the click listener reads
         * holder.badge to send the badge id.
         */
        public void bindBadge(BadgeViewHolder holder, int position) {
            Tile badge = badges.get(position);
            holder.badge = badge;
            // Picasso loads the badge image asynchronously into the holder's ImageView.
            Picasso.get().load(badge.getImageUrl()).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return badges.size();
        }

        public class BadgeViewHolder extends io.aida.plato.activities.base.BaseViewHolder {
            private final View view;
            private final RelativeLayout card;
            public final ImageView image;
            public Tile badge;

            public BadgeViewHolder(View view) {
                super(view);
                this.view = view;
                this.image = (ImageView) this.view.findViewById(R.id.image);
                this.card = (RelativeLayout) this.view.findViewById(R.id.profile_card);

                // A tap makes this badge the user's badge through UserApiClient.updateBadge.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled while the request runs so repeated taps do not send repeated
                        // updates.
                        image.setEnabled(false);
                        new UserApiClient(context, level).updateBadge(source, badge.getId(), new ResultCallback<User>() {
                            @Override
                            public void onResult(boolean success, User result) {
                                // Skips all view work once the owning fragment is detached, since
                                // the callback can arrive after the screen is gone.
                                if (settings.isAttached()) {
                                    if (success) {
                                        image.setEnabled(true);
                                        // A PostEvent tagged "Profile" is broadcast on the default
                                        // EventBus so subscribers can refresh the profile.
                                        de.greenrobot.event.EventBus.getDefault().post(new PostEvent("", "Profile"));
                                    }
                                }
                            }
                        });
                    }
                });
                applyTheme();
            }

            public void applyTheme() {
                theme.applyCardColor(card);
            }

        }
    }

    /**
     * Sticky section header whose title is filled by bindHeaderViewHolder; styled through
     * applySecondaryWithTexts rather than the card styling the rows use.
     */
    public class HeaderViewHolder extends io.aida.plato.activities.base.BaseViewHolder {

        public final TextView title;


        public HeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            applyTheme();
        }

        public void applyTheme() {
            theme.applySecondaryWithTexts(itemView, Arrays.asList(title), new ArrayList<>());
        }

    }

    /**
     * Common base for every item holder; its constructor registers one click listener per view,
     * and that listener reads item, which bindItemViewHolder must have set before a tap is
     * handled.
     */
    public abstract class BaseViewHolder extends io.aida.plato.activities.base.BaseViewHolder {
        public UserField item;

        public BaseViewHolder(View view) {
            super(view);
            view.setOnClickListener((v) -> onItemClicked(v));
        }

        /**
         * Each check compares the bound item's data type with one constant and either posts an
         * EventBus event (sign-out, exit, language) or starts an activity; types with no matching
         * check, such as credits, badges and plain text fields, do nothing here.
         */
        private void onItemClicked(View v) {
            if (item.getDataType() == MyProfileFragment.Companion.getSignOutType()) {
                // Sign-out and exit post different holder classes from the login package and
                // language posts the splash package's LevelHolder, so subscribers tell the actions
                // apart by event class; each carries the current level.
                de.greenrobot.event.EventBus.getDefault().post(new LevelHolderF(level));
            }
            if (item.getDataType() == MyProfileFragment.Companion.getExitContainerType()) {
                de.greenrobot.event.EventBus.getDefault().post(new LevelHolder(level));
            }
            if (item.getDataType() == MyProfileFragment.Companion.getLanguageType()) {
                de.greenrobot.event.EventBus.getDefault().post(new io.aida.plato.activities.splash.LevelHolder(level));
            }
            if (item.getDataType() == MyProfileFragment.Companion.getEditType()) {
                // Each modal activity receives the organisation level as the "level" parcelable
                // extra through IntentBuilder.
                Intent intent = new Intent(context, EditProfileModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .apply();
                context.startActivity(intent);
            }
            if (item.getDataType() == MyProfileFragment.Companion.getConversationsType()) {
                Intent intent = new Intent(context, ConversationsModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .apply();
                context.startActivity(intent);
            }
            if (item.getDataType() == MyProfileFragment.Companion.getActivityLogType()) {
                Intent intent = new Intent(context, ActivityLogModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .apply();
                context.startActivity(intent);
            }
            if (item.getDataType() == MyProfileFragment.Companion.getSessionsType()) {
                // The calendar is opened with both boolean extras set to true in addition to the
                // level.
                Intent intent = new Intent(context, MyCalendarModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putBoolean("my_calendar_mode", true)
                        .putBoolean("compressed_mode", true)
                        .apply();
                context.startActivity(intent);
            }
            if (item.getDataType() == MyProfileFragment.Companion.getTicketsType()) {
                Intent intent = new Intent(context, MyQrCodeModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .apply();
                context.startActivity(intent);
            }
            if (item.getDataType() == MyProfileFragment.Companion.getTermsType()) {
                // Terms and privacy open their configured URL in whichever app handles ACTION_VIEW
                // for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getLinks().getTermsUrl()));
                context.startActivity(intent);
            }
            if (item.getDataType() == MyProfileFragment.Companion.getPrivacyType()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getLinks().getPrivacyUrl()));
                context.startActivity(intent);
            }
        }

    }

    /**
     * Used for exit and sign-out rows; after card styling the title is recoloured with the
     * secondary colour, overriding the text colour applyCardAndTexts set, so this order matters.
     */
    public class CenteredTextViewHolder extends BaseViewHolder {

        public final TextView title;

        public CenteredTextViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(itemView, Arrays.asList(title), new ArrayList<>());
            title.setTextColor(theme.secondaryColor());
        }
    }

    /**
     * Document row: a tap opens the PDF from local storage, downloading it first when the file is
     * not there.
     */
    public class DocumentViewHolder extends BaseViewHolder {

        /**
         * Set in bindItemViewHolder alongside item; the click handler uses it for the file name
         * and for the field id that yields the download URL.
         */
        public UserField item2;
        private View view;
        public View container;
        public final ImageView moreButton;
        public View progressContainer;
        public ProgressBar progressBar;
        public ImageView image;
        public TextView title;

        public DocumentViewHolder(View view) {
            super(view);
            this.view = view;
            container = this.view.findViewById(R.id.container);
            image = (ImageView) this.view.findViewById(R.id.image);
            title = (TextView) this.view.findViewById(R.id.title);
            progressBar = (ProgressBar) this.view.findViewById(R.id.progress);
            progressContainer = this.view.findViewById(R.id.progress_container);
            moreButton = (ImageView) this.itemView.findViewById(R.id.more_button);

            // Replaces the listener set in BaseViewHolder's constructor, since a View keeps only
            // one click listener, so document rows never reach onItemClicked.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local copy lives in the level's documents directory under the field's
                    // name, so a later tap finds the file and skips the download.
                    File docFile;
                    try {
                        File documentsDir = AppFiles.documentsDir(context, level);
                        docFile = new File(documentsDir, item2.getName());
                        // Canonical paths must keep the file inside the documents directory: a
                        // name such as "../x.pdf" resolves to the parent directory, fails the
                        // prefix check and the tap does nothing. The separator is appended so a
                        // sibling directory whose name merely starts with the same text does not
                        // pass.
                        if (!docFile.getCanonicalPath().startsWith(documentsDir.getCanonicalPath() + File.separator)) {
                            return;
                        }
                    } catch (IOException e) {
                        Toasts.showToast(context, translator.getString("global.message.unable_to_allocate_space"));
                        return;
                    }

                    if (docFile.exists()) {
                        openPdf(docFile);
                    } else {
                        // Progress is shown before the request starts and hidden in both outcomes
                        // of the callback; the URL is the user's additional-field value for this
                        // field and the response is written straight to docFile.
                        progressContainer.setVisibility(View.VISIBLE);
                        ((com.koushikdutta.ion.builder.Builders.Any.B) RequestFactory.of(context, level, null)
                                .load(source.getAdditionalField(item2.getId()))
                                .progressBar(progressBar)
                                .progress(new com.koushikdutta.ion.ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloadedBytes, long totalBytes) {
                                        System.out.println(downloadedBytes + "/" + totalBytes);
                                    }
                                })).write(docFile).setCallback(new com.koushikdutta.async.future.FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                // Success needs both no exception and an existing file before the
                                // PDF is opened.
                                if (e == null && result.exists()) {
                                    progressContainer.setVisibility(View.GONE);
                                    openPdf(result);
                                } else {
                                    progressContainer.setVisibility(View.GONE);
                                    // On failure the partial file is removed, so the next tap
                                    // downloads again instead of opening a broken copy.
                                    docFile.delete();
                                    Crashlytics.logException(e);
                                    Toasts.showToast(context, translator.getString("connection.message.error"));
                                }
                            }
                        });
                    }

                }
            });

            applyTheme();
        }

        /**
         * Opens the file through a file URI with MIME type application/pdf;
         * FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
         */
        private void openPdf(File docFile) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(docFile);
            intent.setDataAndType(uri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toasts.showToast(context, translator.getString("additionalUserField.message.install_pdf_viewer"));
                openPdfInStore();
            }
        }

        public void applyTheme() {
            theme.applyCardAndTexts(container, Arrays.asList(title), new ArrayList<>());
            moreButton.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.faqs_more, theme.secondaryColor()));
        }

        /**
         * If no app handles market: links either, the failure is ignored and nothing more happens.
         */
        private void openPdfInStore() {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.google.android.apps.pdfviewer"));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //Ignore
            }
        }
    }

    /**
     * Navigation row with a tinted icon and a trailing more button tinted from faqs_more.
     */
    public class IconViewHolder extends BaseViewHolder {

        public final TextView title;
        public final ImageView image;
        public final ImageView moreButton;

        public IconViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.image);
            moreButton = (ImageView) view.findViewById(R.id.more_button);
            applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(itemView, Arrays.asList(title), new ArrayList<>());
            moreButton.setImageBitmap(ImageUtils.tintedBitmap(context, R.drawable.faqs_more, theme.secondaryColor()));
        }
    }

    /**
     * Title/content row for credits and generic profile fields; both texts receive the card text
     * styling.
     */
    public class TextViewHolder extends BaseViewHolder {

        public final TextView title;
        public final TextView content;

        public TextViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(itemView, Arrays.asList(title, content), new ArrayList<>());
        }
    }
}
