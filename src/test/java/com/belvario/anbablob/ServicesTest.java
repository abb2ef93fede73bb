/*
 * Exercises the services with no screen open. It covers the toasts and alarm that AnBaBlobService
 * gives as the battery changes, its start on boot, and the timing of each service's status
 * broadcast. It also checks that destroyed services and screens release their receivers and
 * players.
 */
package com.belvario.anbablob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	final Phone phone = new Phone();

	@Test
	public void serviceToastsAndPlaysTheAlarmWhileFullAndPlugged() throws Exception {
		phone.step("start AnBaBlobService");
		phone.step("battery 50 2");
		assertEquals(List.of("Your phone now Connect to Charging!!!! \n AnBaBlob Service Running!"), phone.toasts());
		// A switch from USB to AC at full shows only the full toast, with no second connect toast.
		phone.step("battery 100 1");
		assertEquals(List.of("Charging is Full \n Please Unplug Cable!"), phone.toasts());
		assertEquals(Set.of("AnBaBlobService"), phone.alarms());
		// A second start reuses the running instance; any toasts it shows are discarded so that
		// the unplug check sees only the unplug toast.
		phone.step("start AnBaBlobService");
		phone.toasts();
		phone.step("battery 100 0");
		assertEquals(List.of("Unplug! \nCharging  Stop!!!"), phone.toasts());
		assertTrue(phone.alarms().isEmpty());
	}

	@Test
	public void bootStartsTheService() throws Exception {
		phone.step("boot");
		assertEquals(Set.of(AnBaBlobService.class), phone.services.keySet());
		phone.step("battery 60 2");
		phone.step("battery 60 0");
		phone.step("battery 100 2");
		assertEquals(Set.of("AnBaBlobService"), phone.alarms());
	}

	@Test
	public void eachServiceSendsItsStatusAfterOneSecondThenEveryTenUntilDestroyed() throws Exception {
		for (Class<?> service : List.of(BroadcastService2.class, AnBaBlobService3.class, AnBaBlobService.class)) {
			phone.step("start " + service.getSimpleName());
			phone.step("battery 42 2");
			// The checks form a timeline: the first status comes at 1 s, none more by 10 s, and
			// the next at 11 s, so there is a 1 s delay and then a 10 s period.
			phone.step("wait 1");
			assertEquals(service.getSimpleName(), List.of("level 42, plug 2"), phone.statusBroadcasts());
			phone.step("wait 9");
			assertTrue(phone.statusBroadcasts().isEmpty());
			phone.step("wait 1");
			assertEquals(List.of("level 42, plug 2"), phone.statusBroadcasts());
			// The service is stopped directly here, so settle() must carry out the stop and
			// destroy it before the wait.
			phone.app.stopService(new Intent(phone.app, service));
			phone.settle();
			phone.step("wait 20");
			assertTrue(phone.statusBroadcasts().isEmpty());
		}
	}

	@Test
	public void destroyedPartsLeaveNoReceiverAndNoPlayer() {
		// These are built through Robolectric alone, so Phone drops no receivers for them. Only
		// StartAnBaBlob may remain registered, and every player that Phone recorded must reach
		// END.
		Robolectric.buildService(AnBaBlobService.class).create().startCommand(0, 1).destroy();
		Robolectric.buildService(AnBaBlobService3.class).create().startCommand(0, 1).destroy();
		Robolectric.buildService(BroadcastService2.class).create().startCommand(0, 1).destroy();
		Robolectric.buildActivity(AnBaBlob.class).setup().pause().resume().pause().stop().destroy();
		Robolectric.buildActivity(BroadcastTest2.class).setup().pause().resume().pause().stop().destroy();
		for (ShadowApplication.Wrapper wrapper : shadowOf(phone.app).getRegisteredReceivers()) {
			assertEquals(StartAnBaBlob.class, wrapper.broadcastReceiver.getClass());
		}
		phone.players.keySet().forEach(player -> assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()));
	}
}
