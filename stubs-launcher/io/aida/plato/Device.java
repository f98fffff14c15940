package io.aida.plato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.aida.plato.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the device that hosts the app, with Robolectric as its host: it starts the stand-in backend
 * (stubs/) and points the app at it, creates the Application from the manifest (the runner does), starts the
 * launcher activity, runs the main looper and the activity stack, prints each screen that comes up (its activity
 * and the texts it shows) and delivers what a person would do, read as lines from standard input:
 * {@code tap <id-name>}, {@code type <id-name> <text>}, {@code back}, each once the screen has stayed the same for
 * 3 s. It ends at the end of its input. Started by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

  public static void main(String[] args) throws Exception {
    BackendStandIn server = BackendStandIn.start(0);
    System.setProperty("plato.baseUrl", server.getBaseUrl());
    System.out.println("backend stand-in at " + server.getBaseUrl());
    Result result = new JUnitCore().run(Device.class);
    server.stop();
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  private static final String EOF = "\u0000eof";
  private static final long SETTLE_MS = 3000;

  private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
  private final List<Task> stack = new ArrayList<>();
  private Application app;
  private String shown = "";
  private CharSequence toast;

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

  @Test
  public void run() throws Exception {
    app = RuntimeEnvironment.getApplication();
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

    app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    long last = System.currentTimeMillis();
    long changed = last;
    while (true) {
      long now = System.currentTimeMillis();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
      last = now;
      route();
      if (stack.isEmpty()) {
        System.out.println("(the app closed)");
        return;
      }
      if (show()) {
        changed = now;
      }
      // a person reads the screen before acting: the next line waits until the screen has stayed as it is
      String line = now - changed < SETTLE_MS ? null : input.poll(50, TimeUnit.MILLISECONDS);
      if (line == null) {
        Thread.sleep(10);
        continue;
      }
      if (EOF.equals(line)) {
        break;
      }
      if (!line.trim().isEmpty()) {
        System.out.println("> " + line);
        act(line.trim());
        changed = System.currentTimeMillis();
      }
    }
    while (!stack.isEmpty()) {
      Task task = stack.remove(stack.size() - 1);
      task.controller.pause().stop().destroy();
    }
  }

  /** Starts the activities the app asked for and ends the ones it finished, as the system would. */
  private void route() {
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
      if (component == null) {
        System.out.println("(outside the app: " + intent + ")");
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
      Class<? extends Activity> type;
      try {
        type = Class.forName(component.getClassName(), true, app.getClassLoader()).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      stack.add(new Task(Robolectric.buildActivity(type, intent).setup(), intent, forResult));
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
      task.controller.pause().stop().destroy();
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

  /** Prints the screen on top when it has changed (and says so): its activity and the texts its views show. */
  private boolean show() {
    Activity activity = stack.get(stack.size() - 1).activity();
    StringBuilder screen = new StringBuilder("== " + activity.getClass().getName() + "\n");
    walk(activity.getWindow().getDecorView(), screen);
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      screen.append("  -- dialog\n");
      walk(dialog.getWindow().getDecorView(), screen);
    }
    boolean changed = !screen.toString().equals(shown);
    if (changed) {
      shown = screen.toString();
      System.out.print(shown);
    }
    CharSequence latest = ShadowToast.getTextOfLatestToast();
    if (latest != null && !latest.equals(toast)) {
      System.out.println("  (toast) " + latest);
    }
    toast = latest;
    return changed;
  }

  private void walk(View view, StringBuilder screen) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      screen.append("  ").append(idName(view)).append(": ").append(((TextView) view).getText()).append('\n');
    } else if (view instanceof EditText) {
      CharSequence hint = ((EditText) view).getHint();
      screen.append("  ").append(idName(view)).append(": [").append(hint == null ? "" : hint).append("]\n");
    } else if (view.getId() != View.NO_ID && view.hasOnClickListeners()) {
      screen.append("  ").append(idName(view)).append(": [tap]\n");
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        walk(group.getChildAt(i), screen);
      }
    }
  }

  private static String idName(View view) {
    if (view.getId() == View.NO_ID) {
      return "-";
    }
    try {
      return view.getResources().getResourceEntryName(view.getId());
    } catch (Resources.NotFoundException e) {
      return "#" + Integer.toHexString(view.getId());
    }
  }

  private static View find(View view, String name) {
    if (!view.isShown()) {
      return null;
    }
    if (view.getId() != View.NO_ID && name.equals(idName(view))) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), name);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Delivers one line of what a person does: tap a view, type into a view (by id name), or press back. */
  private void act(String line) {
    String[] words = line.split(" ", 3);
    Activity activity = stack.get(stack.size() - 1).activity();
    if (words[0].equals("back")) {
      activity.onBackPressed();
      return;
    }
    if (words.length < 2 || !(words[0].equals("tap") || words[0].equals("type"))) {
      System.out.println("(say: tap <id-name> | type <id-name> <text> | back)");
      return;
    }
    View view = null;
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      view = find(dialog.getWindow().getDecorView(), words[1]);
    }
    if (view == null) {
      view = find(activity.getWindow().getDecorView(), words[1]);
    }
    if (view == null) {
      System.out.println("(no view " + words[1] + " on the screen)");
    } else if (words[0].equals("tap")) {
      view.performClick();
    } else if (view instanceof TextView) {
      ((TextView) view).setText(words.length > 2 ? words[2] : "");
    } else {
      System.out.println("(" + words[1] + " takes no text)");
    }
  }
}
