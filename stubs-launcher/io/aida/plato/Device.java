package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.koushikdutta.ion.Ion;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.aida.plato.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device that hosts the app, with Robolectric as its host: it starts the stand-in backend
 * (stubs/) once and points the app at it, creates the Application from the manifest (the runner does), starts the
 * launcher activity, runs the main looper and the activity stack, prints each screen that comes up (its activity, the
 * dialogs and popups over it, each view's name with its text or value, [x] when checked, [disabled]) and delivers
 * what a person and the device do, read as lines from standard input, each once the screen has stayed the same for 3 s:
 *
 *   tap <view>                       clicks the view, or the nearest clickable view or list row holding it (so also
 *                                    tabs, list rows, dialog, popup-menu and bottom-sheet items); a "shown text" that
 *                                    is a link in a text follows the link; a disabled view does nothing (and says so)
 *   hold <view>                      a long press on the view, or on the nearest view holding it that takes one
 *   type <view> <text>               puts the text in a field; the word {code} stands for the last code the stand-in
 *                                    sent by e-mail or SMS
 *   enter <view>                     the keyboard's action key on a field (its IME action, Done if it sets none)
 *   set <view> <value>               a RatingBar's stars, a SeekBar's position, a date (2024-05-31) in a date picker
 *                                    or a MaterialCalendarView (a tap on that day), a time (14:30) in a time picker
 *   swipe <view> left|right|up|down  a finger swept across the view
 *   back                             the back key: closes a dialog or popup, or answers "cancelled" to what an
 *                                    outside app was asked for, or goes back in the app
 *   picture <file>                   the gallery or camera the app asked for a picture hands it this file
 *   account <email> <name>           on the sign-in page of a provider the app opened (Facebook, Twitter, Google,
 *                                    Azure AD), the person signs in with this account
 *   scan <text>                      the scanner on the screen reads a code with this text
 *   location <lat> <lng>             a GPS fix
 *   allow                            grants the runtime permissions the app asks for
 *   push <json>                      a push message with this data map, to the app's messaging service
 *   wait <seconds>                   time passes: due alarms fire, the app's enqueued background work runs
 *   offline / online                 the network is lost (the stand-in can't be reached) / back; the app is told
 *
 * A <view> is the id name the screen shows, or the kind of a widget without id (RatingBar ...), or a "shown text"
 * in quotes; name:n is the n-th of several. Intents that leave the app are printed with their action and data; toasts,
 * notifications and permission requests are printed as they come. The services the app starts run as the system runs
 * them. It ends at the end of its input. Started by
 * scripts/start.sh; JobTestCase drives the same device in a test's JVM, where time moves on as soon as the app is idle.
 */
@RunWith(Device.Host.class)
public class Device {

  public static void main(String[] args) throws Exception {
    org.junit.runner.Result result = new JUnitCore().run(Device.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * The host: Robolectric's runner, which also starts the stand-in backend once per JVM, before any app of the JVM
   * reads its address, and keeps it out of the app's class loader so that every test of the JVM shares it.
   */
  public static class Host extends RobolectricTestRunner {
    private static BackendStandIn backend;

    public Host(Class<?> testClass) throws InitializationError, IOException {
      super(testClass);
      synchronized (Host.class) {
        if (backend == null) {
          backend = BackendStandIn.start(0);
          System.setProperty("plato.baseUrl", backend.getBaseUrl());
          System.setProperty("plato.graphUrl", backend.getBaseUrl() + "/v1.0");
          System.out.println("backend stand-in at " + backend.getBaseUrl());
        }
      }
    }

    public static BackendStandIn backend() {
      return backend;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
      return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
          .doNotAcquirePackage("io.aida.plato.backend").doNotAcquireClass(Host.class.getName())
          .addInstrumentedClass(FusedLocationProviderClient.class.getName()).addInstrumentedPackage("androidx.work").build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
      return new Class<?>[] {Jobs.class, Frames.class, Fused.class};
    }
  }

  /**
   * Play services' fused location provider, which this device lacks: after the request's interval it hands the
   * callback the device's last GPS fix (the one the location command gave), if there is one by then.
   */
  @Implements(FusedLocationProviderClient.class)
  public static class Fused {
    private final Map<LocationCallback, Handler> requests = new HashMap<>();

    @Implementation
    protected com.google.android.gms.tasks.Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
      Handler handler = new Handler(looper);
      requests.put(callback, handler);
      handler.postDelayed(() -> {
        Location fix = ((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix != null) {
          callback.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        }
      }, request.getInterval());
      return Tasks.forResult(null);
    }

    @Implementation
    protected com.google.android.gms.tasks.Task<Void> removeLocationUpdates(LocationCallback callback) {
      Handler handler = requests.remove(callback);
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      return Tasks.forResult(null);
    }
  }

  /** The platform's JobScheduler keeps the work enqueued for a job until the job runs; Robolectric's drops it. */
  @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
  public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private final Map<Integer, List<Intent>> work = new LinkedHashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
      if (!work.containsKey(job.getId())) {
        work.put(job.getId(), new ArrayList<Intent>());
      }
      work.get(job.getId()).add(item.getIntent());
      return super.enqueue(job, item);
    }
  }

  /**
   * The device's media decoder, as far as the app reads frames of a video file it holds: a blank picture (Robolectric's
   * retriever has frames only for the sources a test registered).
   */
  @Implements(MediaMetadataRetriever.class)
  public static class Frames extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
      this.path = path;
      super.setDataSource(path);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long time, int option) {
      return path != null && new File(path).isFile() ? Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888) : null;
    }
  }

  /**
   * The device's media store, as far as the platform uses it for the app: the files it scans (a file the app hands
   * to a camera, for one) get a content address, which the device's own apps resolve to the file.
   */
  public static class Media extends ContentProvider {
    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
      files.add(new File(path));
      Bundle scanned = new Bundle();
      scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
      return scanned;
    }

    File file(Uri uri) {
      return MediaStore.AUTHORITY.equals(uri.getAuthority()) ? files.get(Integer.parseInt(uri.getLastPathSegment()) - 1)
          : new File(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      return null;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private static final String EOF = "\u0000eof";
  // a person reads a screen before acting; in a test the app has also been idle for a moment of real time
  private static final long READING_MS = 3000;
  private static final long IDLE_NANOS = 20_000_000L;
  private static final long STEP_MS = 100;
  private static final long SAMPLE_NANOS = 5_000_000L;
  private static final long PATIENCE_MS = 60_000;

  private final PrintStream out;
  private final boolean realTime;
  private final List<Task> stack = new ArrayList<>();
  private final List<Thread> work = new ArrayList<>();
  private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
  private Application app;
  private Media media;
  private String shown = "";
  private Toast toast;
  private int notifications;
  private ShadowActivity.PermissionsRequest permissionRequest;
  private Activity asking;
  private Activity outsideFor;
  private Intent outsideIntent;
  private long clock;
  private long wall;
  private Throwable crash;
  private long cpu;
  private long cpuSampled;
  private boolean cpuBusy;
  private long quietSince;
  private long quietSinceNanos;
  private long actedAt;
  private long actedAtNanos;

  private static class Task {
    final ActivityController<? extends Activity> controller;
    final Intent intent;
    final boolean forResult;

    Task(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
      this.controller = controller;
      this.intent = intent;
      this.forResult = forResult;
    }

    Activity activity() {
      return controller.get();
    }
  }

  public Device() {
    this(System.out, true);
  }

  Device(PrintStream out, boolean realTime) {
    this.out = out;
    this.realTime = realTime;
  }

  @Test
  public void run() throws Exception {
    BlockingQueue<String> input = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for (String line; (line = in.readLine()) != null; ) {
          input.add(line);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      input.add(EOF);
    });
    reader.setDaemon(true);
    reader.start();

    start();
    while (true) {
      boolean settled = step();
      if (stack.isEmpty()) {
        out.println("(the app closed)");
        return;
      }
      String line = settled ? input.poll(50, TimeUnit.MILLISECONDS) : null;
      if (line == null) {
        Thread.sleep(10);
      } else if (EOF.equals(line)) {
        break;
      } else {
        act(line);
      }
    }
    close();
  }

  /** Starts the app from its launcher intent, as the home screen does. */
  void start() {
    app = RuntimeEnvironment.getApplication();
    // the app runs in its own process, as WorkManager expects of the process that runs its work
    ShadowApplication.setProcessName(app.getApplicationInfo().processName);
    media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    // the sounds the app plays (a scanner's beep ...) play for a second
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    clock = System.nanoTime();
    wall = System.currentTimeMillis() - SystemClock.uptimeMillis();
    quietSince = actedAt = SystemClock.uptimeMillis();
    quietSinceNanos = actedAtNanos = clock;
  }

  /** Runs the app until it has settled; false if it closed. */
  boolean settle() throws InterruptedException {
    while (!step()) {
      Thread.sleep(1);
    }
    return !stack.isEmpty();
  }

  /**
   * One turn of the device: time moves on, the app runs what is due, the screen is printed if it changed. Says whether
   * the app has settled: its screen stayed the same for a person's reading time, with nothing due on the main thread,
   * no request of the app in flight and no work of the device running.
   */
  boolean step() {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    long now = System.nanoTime();
    if (realTime) {
      looper.idleFor(Duration.ofNanos(now - clock));
    } else {
      looper.idle();
    }
    clock = now;
    if (crash != null) {
      throw new IllegalStateException("the app crashed", crash);
    }
    alarms();
    route();
    if (stack.isEmpty()) {
      return true;
    }
    // Robolectric draws no frames: the views that animate a scroll (pagers, drawers) are moved on as a frame would
    for (View window : windows()) {
      for (View view : views(window)) {
        view.computeScroll();
      }
    }
    boolean changed = show();
    if (now - cpuSampled >= SAMPLE_NANOS) {
      long cpu = cpu();
      cpuBusy = cpu - this.cpu > (now - cpuSampled) / 5 || running();
      this.cpu = cpu;
      cpuSampled = now;
    }
    boolean busy = !looper.isIdle() || requests() > 0 || working() || cpuBusy || timers();
    if (changed || busy) {
      quietSince = SystemClock.uptimeMillis();
      quietSinceNanos = now;
    }
    // a person acts anyway on a screen that keeps changing, or keeps working, for long
    if (SystemClock.uptimeMillis() - actedAt >= PATIENCE_MS || now - actedAtNanos >= PATIENCE_MS * 1_000_000L) {
      return true;
    }
    if (busy) {
      return false;
    }
    long quiet = SystemClock.uptimeMillis() - quietSince;
    if (quiet >= READING_MS && now - quietSinceNanos >= IDLE_NANOS) {
      return true;
    }
    if (!realTime && quiet < READING_MS) {
      looper.idleFor(Duration.ofMillis(STEP_MS));
    }
    return false;
  }

  /** Ends the app: its activities are destroyed, as when its task is removed. */
  void close() {
    while (!stack.isEmpty()) {
      Task task = stack.remove(stack.size() - 1);
      task.controller.pause().stop().destroy();
    }
    for (ServiceController<? extends Service> service : services.values()) {
      service.destroy();
    }
  }

  /**
   * Fires the alarms that are due, as the platform's alarm manager does, wall-clock ones by the device's clock (which
   * moves on with the main looper's).
   */
  private void alarms() {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      boolean onWallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
      if (alarm.getTriggerAtMs() <= (onWallClock ? wall + SystemClock.uptimeMillis() : SystemClock.elapsedRealtime())) {
        alarms.fireAlarm(alarm);
      }
    }
  }

  /** The app's requests still waiting for their answer (all its backend calls go through Ion). */
  private int requests() {
    Ion ion = Ion.getDefault(app);
    int pending = ion.getPendingRequestCount(app);
    for (Task task : stack) {
      pending += ion.getPendingRequestCount(task.activity());
    }
    return pending;
  }

  /** The processor time used so far by the threads other than the main one: the app's, the device's, the stand-in's. */
  private static long cpu() {
    ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    long used = 0;
    for (long id : threads.getAllThreadIds()) {
      if (id != Thread.currentThread().getId()) {
        used += Math.max(threads.getThreadCpuTime(id), 0);
      }
    }
    return used;
  }

  /**
   * Whether a thread other than the main one is running Java code, or waiting for a processor to run it (on a busy
   * machine the processor time used says too little): a thread blocked in native code waits for input (sockets, files).
   */
  private static boolean running() {
    for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
      StackTraceElement[] frames = thread.getValue();
      if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE
          && frames.length > 0 && !frames[0].isNativeMethod()) {
        return true;
      }
    }
    return false;
  }

  private boolean working() {
    for (Iterator<Thread> it = work.iterator(); it.hasNext(); ) {
      if (!it.next().isAlive()) {
        it.remove();
      }
    }
    return !work.isEmpty();
  }

  /** The app's java.util.Timer tasks still to come (a search that waits for a pause in typing): they run on the wall clock. */
  private static boolean timers() {
    Thread[] threads = new Thread[Thread.activeCount() + 8];
    for (int i = 0, n = Thread.enumerate(threads); i < n; i++) {
      if (threads[i].getClass().getName().equals("java.util.TimerThread") && threads[i].getState() == Thread.State.TIMED_WAITING) {
        return true;
      }
    }
    return false;
  }

  /** Starts the activities and services the app asked for and ends the activities it finished, as the system would. */
  private void route() {
    for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
      ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
      if (info != null && !services.containsKey(info.serviceInfo.name)) {
        services.put(info.serviceInfo.name, Robolectric.buildService(load(info.serviceInfo.name, Service.class), intent).create());
      }
      if (info != null) {
        services.get(info.serviceInfo.name).withIntent(intent).startCommand(0, 1);
      }
    }
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      ShadowActivity.IntentForResult request = shadowOf(app).peekNextStartedActivityForResult();
      boolean forResult = request != null && request.intent.filterEquals(intent);
      if (forResult) {
        shadowOf(app).getNextStartedActivityForResult();
      }
      ComponentName component = intent.getComponent();
      if (component == null) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        component = info == null || !app.getPackageName().equals(info.activityInfo.packageName) ? null
            : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
      }
      if (component == null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
        Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction())
            ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        out.println("(outside the app: " + shown.getAction() + (shown.getData() == null ? "" : " " + shown.getData())
            + (shown.getType() == null ? "" : " " + shown.getType()) + ")");
        // the one asking is on top, or under the screen that it finished (a permission screen, for one)
        for (int i = stack.size() - 1; forResult && outsideIntent == null && i >= 0; i--) {
          if (!stack.get(i).activity().isFinishing()) {
            outsideFor = stack.get(i).activity();
            outsideIntent = intent;
          }
        }
      }
      if (component == null) {
        continue;
      }
      if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
        for (Task task : stack) {
          task.activity().finish();
        }
      } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
        for (int i = 0; i < stack.size(); i++) {
          if (stack.get(i).activity().getClass().getName().equals(component.getClassName())) {
            for (Task task : stack.subList(i, stack.size())) {
              task.activity().finish();
            }
            break;
          }
        }
      }
      Task top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
      if (top != null) {
        top.controller.pause();
      }
      stack.add(new Task(Robolectric.buildActivity(load(component.getClassName(), Activity.class), intent).setup(),
          intent, forResult));
      if (top != null) {
        top.controller.stop();
      }
    }
    for (int i = stack.size() - 1; i >= 0; i--) {
      Task task = stack.get(i);
      if (!task.activity().isFinishing()) {
        continue;
      }
      boolean wasTop = i == stack.size() - 1;
      stack.remove(i);
      // only the top one is resumed: those under it were paused and stopped when they were covered
      if (wasTop) {
        task.controller.pause().stop();
      }
      task.controller.destroy();
      if (i > 0 && task.forResult) {
        ShadowActivity shadow = shadowOf(task.activity());
        shadowOf(stack.get(i - 1).activity()).receiveResult(task.intent, shadow.getResultCode(),
            shadow.getResultIntent());
      }
      if (wasTop && !stack.isEmpty()) {
        stack.get(stack.size() - 1).controller.restart().resume();
      }
    }
  }

  private <T> Class<? extends T> load(String name, Class<T> type) {
    try {
      return Class.forName(name, true, app.getClassLoader()).asSubclass(type);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The windows on the screen: the top activity's and the dialogs and popups shown over it, the topmost last. */
  List<View> windows() {
    View decor = stack.get(stack.size() - 1).activity().getWindow().getDecorView();
    List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
    List<View> windows = new ArrayList<>();
    for (View root : all.subList(Math.max(all.indexOf(decor), 0), all.size())) {
      if (root.isShown()) {
        windows.add(root);
      }
    }
    if (windows.isEmpty()) {
      windows.add(decor);
    }
    return windows;
  }

  /** Prints the screen when it has changed (and says so), and what else came up: toasts, notifications, requests. */
  private boolean show() {
    Activity activity = stack.get(stack.size() - 1).activity();
    StringBuilder screen = new StringBuilder("== " + activity.getClass().getName() + "\n");
    for (View window : windows()) {
      if (window != activity.getWindow().getDecorView()) {
        screen.append(window.getClass().getSimpleName().equals("DecorView") ? "  -- dialog\n" : "  -- popup\n");
      }
      for (View view : views(window)) {
        String state = state(view);
        if (state != null && !inPicker(view)) {
          screen.append("  ").append(name(view)).append(": ").append(state).append('\n');
        }
      }
    }
    boolean changed = !screen.toString().equals(shown);
    if (changed) {
      shown = screen.toString();
      out.print(shown);
    }
    Toast latest = ShadowToast.getLatestToast();
    if (latest != null && latest != toast) {
      out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
    }
    toast = latest;
    List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getAllNotifications();
    for (Notification notification : posted.subList(Math.min(notifications, posted.size()), posted.size())) {
      out.println("  (notification) " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
          + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
    notifications = posted.size();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    if (request != null && request != permissionRequest) {
      out.println("  (asks for permission: " + String.join(", ", request.requestedPermissions) + ")");
      permissionRequest = request;
      asking = activity;
    }
    return changed;
  }

  /** The views a person sees in a window, in the order they are printed: those shown, and of a pager its page. */
  public static List<View> views(View window) {
    List<View> views = new ArrayList<>();
    collect(window, views);
    return views;
  }

  private static void collect(View view, List<View> views) {
    if (!view.isShown()) {
      return;
    }
    views.add(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        if (!(group instanceof ViewPager) || child.getLeft() < group.getScrollX() + group.getWidth()
            && child.getRight() > group.getScrollX()) {
          collect(child, views);
        }
      }
    }
  }

  /** A part of a picker (its days, wheels ...): the picker shows its value instead. */
  private static boolean inPicker(View view) {
    for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
      if (parent instanceof DatePicker || parent instanceof TimePicker || parent instanceof MaterialCalendarView) {
        return true;
      }
    }
    return false;
  }

  /** What a person sees of a view: its text, a field's hint, a widget's value, [tap] for a bare clickable view. */
  private static String state(View view) {
    String state = value(view);
    return state == null || view.isEnabled() ? state : state + " [disabled]";
  }

  private static String value(View view) {
    if (view instanceof RatingBar) {
      return "[" + ((RatingBar) view).getRating() + " of " + ((RatingBar) view).getNumStars() + " stars]";
    } else if (view instanceof AbsSeekBar) {
      return "[" + ((AbsSeekBar) view).getProgress() + " of " + ((AbsSeekBar) view).getMax() + "]";
    } else if (view instanceof DatePicker) {
      DatePicker picker = (DatePicker) view;
      return String.format("[%d-%02d-%02d]", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    } else if (view instanceof TimePicker) {
      return String.format("[%02d:%02d]", ((TimePicker) view).getHour(), ((TimePicker) view).getMinute());
    } else if (view instanceof MaterialCalendarView) {
      CalendarDay day = ((MaterialCalendarView) view).getSelectedDate();
      CalendarDay month = ((MaterialCalendarView) view).getCurrentDate();
      return String.format("[%d-%02d]", month.getYear(), month.getMonth() + 1)
          + (day == null ? "" : String.format(" [%d-%02d-%02d]", day.getYear(), day.getMonth() + 1, day.getDay()));
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      return ((TextView) view).getText() + (view instanceof Checkable && ((Checkable) view).isChecked() ? " [x]" : "");
    } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
      return "[page " + ((WebView) view).getUrl() + "]";
    } else if (view instanceof EditText) {
      CharSequence hint = ((EditText) view).getHint();
      return "[" + (hint == null ? "" : hint) + "]";
    } else if (view.getId() != View.NO_ID && view.hasOnClickListeners()) {
      return "[tap]";
    }
    return null;
  }

  /** A view's name: its id name, or the kind of a widget that has none ("-" for a text without id). */
  public static String name(View view) {
    if (view.getId() == View.NO_ID) {
      return view instanceof TextView && !(view instanceof EditText) ? "-" : view.getClass().getSimpleName();
    }
    try {
      return view.getResources().getResourceEntryName(view.getId());
    } catch (Resources.NotFoundException e) {
      return "#" + Integer.toHexString(view.getId());
    }
  }

  /** Delivers one line of what a person or the device does; the screen is read anew from then on. */
  void act(String line) throws Exception {
    if (!line.trim().isEmpty()) {
      out.println("> " + line.trim());
      perform(line.trim());
    }
    quietSince = actedAt = SystemClock.uptimeMillis();
    quietSinceNanos = actedAtNanos = System.nanoTime();
  }

  private void perform(String line) throws Exception {
    String[] words = line.split(" ", 2);
    String rest = words.length > 1 ? words[1].trim() : "";
    switch (words[0]) {
      case "back":
        back();
        return;
      case "allow":
        allow();
        return;
      case "picture":
        picture(new File(rest));
        return;
      case "account":
        account(rest);
        return;
      case "scan":
        scan(rest);
        return;
      case "location":
        locate(Double.parseDouble(rest.split(" +")[0]), Double.parseDouble(rest.split(" +")[1]));
        return;
      case "push":
        push(new JSONObject(rest));
        return;
      case "wait":
        pass(Long.parseLong(rest));
        return;
      case "offline":
      case "online":
        network(words[0].equals("online"));
        return;
      case "tap":
      case "hold":
      case "type":
      case "enter":
      case "set":
      case "swipe":
        break;
      default:
        out.println("(say: tap, hold, type, enter, set, swipe, back, picture, account, scan, location, allow, push, wait, offline or online)");
        return;
    }
    // the view: "shown text" or a name, either with :n for the n-th of several; then the value
    Matcher target = Pattern.compile("(\"([^\"]*)\"|([^\\s:\"]+))(:(\\d+))?\\s*(.*)").matcher(rest);
    if (!target.matches()) {
      out.println("(" + words[0] + " what?)");
      return;
    }
    boolean text = target.group(2) != null;
    int nth = target.group(5) == null ? 1 : Integer.parseInt(target.group(5));
    String value = target.group(6);
    List<View> windows = windows();
    List<View> found = new ArrayList<>();
    for (View view : views(windows.get(windows.size() - 1))) {
      if (text ? view instanceof TextView && (target.group(2).equals(((TextView) view).getText().toString().trim())
          || link(view, target.group(2)) != null) : target.group(3).equals(name(view))) {
        found.add(view);
      }
    }
    if (found.size() < nth) {
      out.println("(no " + rest.substring(0, target.start(6)).trim() + " on the screen)");
      return;
    }
    View view = found.get(nth - 1);
    switch (words[0]) {
      case "tap":
        ClickableSpan link = text ? link(view, target.group(2)) : null;
        if (link == null) {
          tap(view);
        } else {
          link.onClick(view);
        }
        break;
      case "hold":
        hold(view);
        break;
      case "type":
        if (view instanceof TextView) {
          BackendStandIn backend = Host.backend();
          ((TextView) view).setText(value.replace("{code}", String.valueOf(backend.getLastCode())));
        } else {
          out.println("(" + name(view) + " takes no text)");
        }
        break;
      case "enter":
        if (view instanceof TextView) {
          int action = ((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
          ((TextView) view).onEditorAction(action > EditorInfo.IME_ACTION_NONE ? action : EditorInfo.IME_ACTION_DONE);
        } else {
          out.println("(" + name(view) + " is no field)");
        }
        break;
      case "set":
        set(view, value);
        break;
      default:
        swipe(view, value);
    }
  }

  /** The link in a text that shows these words, if there is one: a tap on the words follows it. */
  private static ClickableSpan link(View view, String words) {
    CharSequence text = ((TextView) view).getText();
    if (text instanceof Spanned) {
      Spanned spanned = (Spanned) text;
      for (ClickableSpan span : spanned.getSpans(0, text.length(), ClickableSpan.class)) {
        if (words.equals(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().trim())) {
          return span;
        }
      }
    }
    return null;
  }

  /** A tap: on the view, or the nearest clickable view holding it, or the list row holding it. */
  private void tap(View view) {
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if ((v.isClickable() || v.hasOnClickListeners()) && !v.isEnabled()) {
        out.println("(" + name(v) + " is disabled)");
        return;
      }
      if (v.isClickable() || v.hasOnClickListeners()) {
        v.performClick();
        return;
      }
      if (v.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        return;
      }
    }
    out.println("(nothing to tap there)");
  }

  /** A long press: on the view, or the nearest view holding it that takes one. */
  private void hold(View view) {
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v.isLongClickable()) {
        v.performLongClick();
        return;
      }
    }
    out.println("(nothing to hold there)");
  }

  private void set(View view, String value) throws Exception {
    if (view instanceof DatePicker) {
      String[] date = value.split("-");
      ((DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
    } else if (view instanceof TimePicker) {
      String[] time = value.split(":");
      ((TimePicker) view).setHour(Integer.parseInt(time[0]));
      ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
    } else if (view instanceof MaterialCalendarView) {
      // the person pages to the month and taps the day
      String[] date = value.split("-");
      CalendarDay day = CalendarDay.from(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
          Integer.parseInt(date[2]));
      ((MaterialCalendarView) view).setCurrentDate(day, false);
      shadowOf(Looper.getMainLooper()).idle();
      View dayView = dayView(view, day);
      if (dayView == null) {
        out.println("(no day " + value + " shown)");
      } else {
        dayView.performClick();
      }
    } else if (view instanceof AbsSeekBar) {
      // a touch at the point of the bar that stands for the value (a RatingBar counts a touch a little further)
      AbsSeekBar bar = (AbsSeekBar) view;
      Field further = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
      further.setAccessible(true);
      float progress = view instanceof RatingBar
          ? Float.parseFloat(value) * bar.getMax() / ((RatingBar) view).getNumStars() : Float.parseFloat(value);
      float fraction = (progress - further.getFloat(bar) - bar.getMin()) / (bar.getMax() - bar.getMin());
      float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
      touch(view, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f, 1);
    } else {
      out.println("(" + name(view) + " is set by tapping or typing)");
    }
  }

  private static View dayView(View calendar, CalendarDay day) throws Exception {
    for (View view : views(calendar)) {
      if (view.getClass().getSimpleName().equals("DayView")) {
        Method date = view.getClass().getMethod("getDate");
        date.setAccessible(true);
        if (day.equals(date.invoke(view))) {
          return view;
        }
      }
    }
    return null;
  }

  /** A finger swept across the view, from near one side to near the other, in a tenth of a second. */
  private void swipe(View view, String direction) {
    float w = view.getWidth();
    float h = view.getHeight();
    switch (direction) {
      case "left":
        touch(view, w * 0.8f, h / 2, w * 0.2f, h / 2, 10);
        break;
      case "right":
        touch(view, w * 0.2f, h / 2, w * 0.8f, h / 2, 10);
        break;
      case "up":
        touch(view, w / 2, h * 0.8f, w / 2, h * 0.2f, 10);
        break;
      case "down":
        touch(view, w / 2, h * 0.2f, w / 2, h * 0.8f, 10);
        break;
      default:
        out.println("(swipe left, right, up or down)");
    }
  }

  private static void touch(View view, float x0, float y0, float x1, float y1, int moves) {
    long down = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
    for (int i = 1; i <= moves; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
          x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * moves, MotionEvent.ACTION_UP, x1, y1, 0));
  }

  /** The back key: to an outside app the app is waiting for, else to the top window. */
  private void back() {
    if (outsideIntent != null) {
      answer(Activity.RESULT_CANCELED, null);
      return;
    }
    List<View> windows = windows();
    View top = windows.get(windows.size() - 1);
    if (windows.size() == 1) {
      stack.get(stack.size() - 1).activity().onBackPressed();
    } else {
      top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
  }

  /** The outside app's answer, back to the activity that asked for it. */
  private void answer(int resultCode, Intent data) {
    Activity asker = outsideFor;
    Intent asked = outsideIntent;
    outsideFor = null;
    outsideIntent = null;
    shadowOf(asker).receiveResult(asked, resultCode, data);
  }

  /** A gallery hands back the picked file's address; a camera writes the picture where the app said. */
  private void picture(File file) throws IOException {
    if (outsideIntent == null) {
      out.println("(nothing asks for a picture)");
      return;
    }
    Intent request = Intent.ACTION_CHOOSER.equals(outsideIntent.getAction())
        ? (Intent) outsideIntent.getParcelableExtra(Intent.EXTRA_INTENT) : outsideIntent;
    Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    if (output == null) {
      answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
      return;
    }
    Files.copy(file.toPath(), media.file(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
    answer(Activity.RESULT_OK, null);
  }

  /** The sign-in page the app opened answers with the account the person signed in with: its e-mail and name. */
  private void account(String account) {
    if (outsideIntent == null) {
      out.println("(no sign-in page asks for an account)");
      return;
    }
    String[] words = account.split(" +", 2);
    answer(Activity.RESULT_OK, new Intent().putExtra("email", words[0]).putExtra("name", words.length > 1 ? words[1] : ""));
  }

  /** The decoder of the scanner on the screen reports the code, as it does once the camera has read one. */
  private void scan(String text) throws Exception {
    List<View> windows = windows();
    BarcodeView scanner = null;
    for (View view : views(windows.get(windows.size() - 1))) {
      scanner = view instanceof BarcodeView ? (BarcodeView) view : scanner;
    }
    if (scanner == null) {
      out.println("(no scanner on the screen)");
      return;
    }
    Field handler = BarcodeView.class.getDeclaredField("resultHandler");
    handler.setAccessible(true);
    int decoded = app.getResources().getIdentifier("zxing_decode_succeeded", "id", app.getPackageName());
    ((Handler) handler.get(scanner)).obtainMessage(decoded,
        new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
  }

  private void locate(double latitude, double longitude) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    fix.setAccuracy(5);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
  }

  /** The person's "Allow" on the permission dialog: the permissions are granted and the asking activity told. */
  private void allow() {
    if (asking == null) {
      out.println("(nothing asks for a permission)");
      return;
    }
    String[] permissions = permissionRequest.requestedPermissions;
    shadowOf(app).grantPermissions(permissions);
    // as on Android 12 and later, precise location is granted together with approximate location
    if (Arrays.asList(permissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
      shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    asking.onRequestPermissionsResult(permissionRequest.requestCode, permissions, new int[permissions.length]);
    asking = null;
  }

  /** A push message: its data map, to the service that the manifest names for messaging events, off the main thread. */
  private void push(JSONObject json) throws Exception {
    Bundle data = new Bundle();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      data.putString(key, json.getString(key));
    }
    ResolveInfo info = app.getPackageManager().resolveService(
        new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
    FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(
        load(info.serviceInfo.name, Service.class)).create().get();
    background(() -> service.onMessageReceived(new RemoteMessage(data)));
  }

  /** The network lost or back: the stand-in is out of reach meanwhile; the system's connectivity broadcast tells the app. */
  private void network(boolean online) {
    Host.backend().setOffline(!online);
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
  }

  /**
   * Time passes: the clock moves on, running what was due meanwhile, then the work the app enqueued for its
   * JobIntentService runs (the alarms that fell due fire at the next turn). WorkManager runs its work on its own once
   * it is due, each run at its time: the clock stops there, and moves a second at a time while the work runs, until
   * the app's other threads are quiet.
   */
  private void pass(long seconds) throws Exception {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    WorkQuery running = WorkQuery.Builder.fromStates(Collections.singletonList(WorkInfo.State.RUNNING)).build();
    long end = SystemClock.uptimeMillis() + seconds * 1000;
    for (long now = SystemClock.uptimeMillis(); now < end; now = SystemClock.uptimeMillis()) {
      workDone();
      long next = WorkManager.getInstance(app).getWorkInfos(running).get().isEmpty() ? workDue(end) : now + 1000;
      looper.idleFor(Duration.ofMillis((next < 0 ? end : Math.min(next, end)) - now));
      quiet();
    }
    JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    Jobs jobs = Shadow.extract(scheduler);
    for (JobInfo job : scheduler.getAllPendingJobs()) {
      Class<? extends Service> type = load(job.getService().getClassName(), Service.class);
      List<Intent> intents = jobs.work.remove(job.getId());
      if (intents == null || !JobIntentService.class.isAssignableFrom(type)) {
        continue;
      }
      scheduler.cancel(job.getId());
      ServiceController<? extends Service> service = Robolectric.buildService(type).create();
      Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
      handle.setAccessible(true);
      background(() -> {
        try {
          for (Intent intent : intents) {
            handle.invoke(service.get(), intent);
          }
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e.getCause());
        }
        new Handler(Looper.getMainLooper()).post(service::destroy);
      });
    }
  }

  /**
   * Waits until WorkManager has done what it was asked on its own thread (an enqueue, the start of a run, the next
   * period's scheduling), however slow the machine: the clock must not pass a run that is about to start.
   */
  private void workDone() throws InterruptedException {
    SerialExecutor tasks = WorkManagerImpl.getInstance(app).getWorkTaskExecutor().getBackgroundExecutor();
    for (AtomicBoolean more = new AtomicBoolean(true); more.get(); ) {
      CountDownLatch done = new CountDownLatch(1);
      tasks.execute(() -> {
        more.set(tasks.hasPendingTasks());
        done.countDown();
      });
      done.await();
    }
  }

  /** When WorkManager's next run in the app's process falls due on the main thread, if by then; else -1. */
  private static long workDue(long until) {
    MessageQueue queue = Looper.getMainLooper().getQueue();
    synchronized (queue) {
      for (Message message = ReflectionHelpers.getField(queue, "mMessages"); message != null && message.getWhen() <= until;
          message = ReflectionHelpers.getField(message, "next")) {
        if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith("androidx.work.")) {
          return message.getWhen();
        }
      }
    }
    return -1;
  }

  /** Waits until the threads other than the main one have used no processor for a moment of real time (a minute at most). */
  private static void quiet() throws InterruptedException {
    long start = System.nanoTime();
    long sampled = start;
    long used = cpu();
    for (long quietSince = start; sampled - quietSince < IDLE_NANOS && sampled - start < PATIENCE_MS * 1_000_000L; ) {
      Thread.sleep(1);
      long now = System.nanoTime();
      long cpu = cpu();
      if (cpu - used > (now - sampled) / 5 || running()) {
        quietSince = now;
      }
      used = cpu;
      sampled = now;
    }
  }

  private void background(Runnable runnable) {
    Thread thread = new Thread(() -> {
      try {
        runnable.run();
      } catch (RuntimeException | Error e) {
        crash = e;
      }
    }, "device");
    work.add(thread);
    thread.start();
  }
}
