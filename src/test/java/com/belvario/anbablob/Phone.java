package com.belvario.anbablob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone and its user, so that the app runs under Robolectric, its host here. It does what a
 * phone does beyond Robolectric and no more: it carries out startService and stopService, keeps
 * the battery broadcast sticky as Android does, drops the receivers that a destroyed service or a
 * closed screen left registered, keeps ActivityManager's list of running services true and has a
 * default alarm sound, whose players, like a phone's, fail on a call that their state forbids.
 * Run by {@code mvn -q test -Dtest=Phone -Dsteps="open AnBaBlob; battery 60 2; press"}, it takes
 * the steps and prints after each what a person would see or hear; tests drive it through step().
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, ServiceController<?>> services = new LinkedHashMap<>();
	final Map<MediaPlayer, String> players = new LinkedHashMap<>();
	final Set<ShadowApplication.Wrapper> registered = new HashSet<>();
	ActivityController<? extends Activity> screen;
	Intent battery;
	int startId, toastsSeen, broadcastsSeen;

	public Phone() {
		// The default alarm sound lasts a minute.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.put(player, owner());
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
	}

	@Test
	public void run() throws Exception {
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.isBlank()) {
				step(step.trim());
				System.out.println("> " + step.trim() + "\n" + report());
			}
		}
	}

	void step(String step) throws Exception {
		String[] word = step.split("\\s+");
		switch (word[0]) {
		case "open":
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Intent open = launch.getComponent().getShortClassName().equals("." + word[1]) ? launch
					: new Intent().setClassName(app, app.getPackageName() + "." + word[1]);
			Class<? extends Activity> cls = Class.forName(app.getPackageManager()
					.resolveActivity(open, 0).activityInfo.name).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(cls, open).setup();
			break;
		case "battery":
			battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(word[1]))
					.putExtra(BatteryManager.EXTRA_SCALE, 100)
					.putExtra(BatteryManager.EXTRA_PLUGGED, Integer.parseInt(word[2]))
					.putExtra(BatteryManager.EXTRA_PRESENT, true)
					.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
			app.sendBroadcast(battery);
			break;
		case "press":
			screen.get().findViewById(R.id.button).performClick();
			break;
		case "boot":
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			break;
		case "start":
			app.startService(new Intent().setClassName(app, app.getPackageName() + "." + word[1]));
			break;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(word[1])));
			break;
		case "close":
			screen.pause().stop().destroy();
			dropReceivers(screen.get().getClass());
			screen = null;
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
		settle();
	}

	/** Lets the main looper run and carries out the service starts and stops that it records. */
	void settle() throws Exception {
		ShadowApplication phone = shadowOf(app);
		for (Intent start, stop; ; ) {
			deliverBatteryToNewReceivers();
			shadowOf(Looper.getMainLooper()).idle();
			dropRepeatedReceivers();
			start = phone.getNextStartedService();
			stop = start == null ? phone.getNextStoppedService() : null;
			if (start == null && stop == null) {
				return;
			}
			Intent intent = start != null ? start : stop;
			Class<?> cls = Class.forName(app.getPackageManager()
					.resolveService(intent, 0).serviceInfo.name);
			if (start != null) {
				ServiceController<?> service = services.get(cls);
				if (service == null) {
					service = Robolectric.buildService(cls.asSubclass(Service.class), start).create();
					services.put(cls, service);
				}
				service.withIntent(start).startCommand(0, ++startId);
			} else if (services.containsKey(cls)) {
				services.remove(cls).destroy();
				dropReceivers(cls);
			}
			List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
			for (Class<?> each : services.keySet()) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, each);
				running.add(info);
			}
			shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
					.setServices(running);
		}
	}

	/** Android drops the receivers that a destroyed component leaves registered. */
	void dropReceivers(Class<?> owner) {
		Set<BroadcastReceiver> left = new HashSet<>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver.getClass().getEnclosingClass() == owner) {
				left.add(wrapper.broadcastReceiver);
			}
		}
		left.forEach(app::unregisterReceiver);
	}

	/**
	 * Android keeps the battery broadcast sticky and hands it to each new receiver once the main
	 * looper gets to it; Robolectric would do so inside registerReceiver.
	 */
	void deliverBatteryToNewReceivers() {
		Intent sticky = battery;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (registered.add(wrapper) && sticky != null && wrapper.intentFilter.matchAction(sticky.getAction())) {
				new Handler(Looper.getMainLooper()).post(
						() -> wrapper.broadcastReceiver.onReceive(wrapper.context, sticky));
			}
		}
	}

	/** Android keeps one registration of a receiver for the same actions; Robolectric keeps all. */
	void dropRepeatedReceivers() {
		List<ShadowApplication.Wrapper> receivers = ReflectionHelpers.getField(
				Shadow.extract(ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
		Set<List<Object>> kept = new HashSet<>();
		synchronized (receivers) {
			receivers.removeIf(wrapper -> !kept.add(List.of(wrapper.broadcastReceiver,
					ImmutableList.copyOf(wrapper.intentFilter.actionsIterator()))));
		}
	}

	/** The app's class that is creating a player, for telling whose alarm plays. */
	static String owner() {
		for (StackTraceElement element : new Throwable().getStackTrace()) {
			String name = element.getClassName();
			if (name.startsWith("com.belvario.anbablob.") && !name.startsWith(Phone.class.getName())) {
				return name.replaceAll(".*\\.|\\$.*", "");
			}
		}
		return "?";
	}

	String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	List<String> toasts() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		List<String> texts = new ArrayList<>();
		for (Toast toast : shown.subList(toastsSeen, shown.size())) {
			texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		toastsSeen = shown.size();
		return texts;
	}

	Set<String> alarms() {
		Set<String> owners = new LinkedHashSet<>();
		players.forEach((player, owner) -> {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				owners.add(owner);
			}
		});
		return owners;
	}

	List<String> statusBroadcasts() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		List<String> status = new ArrayList<>();
		for (Intent intent : sent.subList(broadcastsSeen, sent.size())) {
			if (AnBaBlobService.BROADCAST_ACTION.equals(intent.getAction())) {
				status.add("level " + intent.getStringExtra("level") + ", plug " + intent.getStringExtra("plug"));
			}
		}
		broadcastsSeen = sent.size();
		return status;
	}

	String report() {
		StringBuilder out = new StringBuilder();
		if (screen != null) {
			out.append("  screen ").append(screen.get().getClass().getSimpleName())
					.append(": tv \"").append(escaped(text(R.id.tv))).append("\", txtCounter \"")
					.append(escaped(text(R.id.txtCounter))).append("\"\n");
		}
		toasts().forEach(toast -> out.append("  toast: \"").append(escaped(toast)).append("\"\n"));
		out.append("  alarm playing: ").append(alarms()).append('\n');
		List<String> running = new ArrayList<>();
		services.keySet().forEach(cls -> running.add(cls.getSimpleName()));
		out.append("  services running: ").append(running).append('\n');
		statusBroadcasts().forEach(status -> out.append("  status broadcast displayevent: ").append(status).append('\n'));
		return out.toString();
	}

	static String escaped(String text) {
		return text.replace("\n", "\\n");
	}
}
