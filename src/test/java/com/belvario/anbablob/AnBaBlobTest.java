/*
 * Drives the AnBaBlob screen through Phone and checks its text, the running services and whose
 * alarm sounds as the battery level and plug change. Each step settles the main looper and carries
 * out service starts and stops before the next assertion, so the order of steps is the timeline.
 */
package com.belvario.anbablob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnBaBlobTest {

	static final String FULL = "Charging is Full \n Please Unplug Cable!";
	final Phone phone = new Phone();

	@Test
	public void opensWithTheBatteryAndStartsTheServiceUnlessItRuns() throws Exception {
		// A battery broadcast sent before the screen opens still reaches it, because Phone replays
		// the last one as sticky.
		phone.step("battery 55 0");
		phone.step("open AnBaBlob");
		assertEquals("Level: 55%\nTechnology: Li-ion\n", phone.text(R.id.tv));
		assertEquals(Set.of(AnBaBlobService.class), phone.services.keySet());
		phone.step("close");
		phone.step("open AnBaBlob");
		assertEquals("a running service is not started again", 1, phone.startId);
	}

	@Test
	public void followsTheCableOnAcAndUsb() throws Exception {
		phone.step("open AnBaBlob");
		// In BatteryManager a plugged value of 1 is AC and 2 is USB.
		phone.step("battery 50 1");
		assertEquals("Charging", phone.text(R.id.txtCounter));
		phone.step("battery 100 2");
		assertEquals(FULL, phone.text(R.id.txtCounter));
		// The level drops to 99 while the plug stays 2, so the text stays at full.
		phone.step("battery 99 2");
		assertEquals("the plug guard acts only on a change", FULL, phone.text(R.id.txtCounter));
		phone.step("battery 100 0");
		assertEquals("Not Charging", phone.text(R.id.txtCounter));
		assertTrue(phone.services.isEmpty());
		phone.step("battery 100 2");
		assertEquals(FULL, phone.text(R.id.txtCounter));
		assertEquals(Set.of(AnBaBlobService.class), phone.services.keySet());
	}

	@Test
	public void buttonStopsTheServiceAndItsAlarmUntilTheNextPlug() throws Exception {
		phone.step("open AnBaBlob");
		phone.step("battery 60 2");
		phone.step("battery 100 2");
		assertEquals(Set.of("AnBaBlobService"), phone.alarms());
		// The button stops the service and silences its alarm; a later plug, even on AC at 99%,
		// starts the service again.
		phone.step("press");
		assertEquals("Unplug to Stop Charging!", phone.text(R.id.txtCounter));
		assertTrue(phone.services.isEmpty());
		assertTrue(phone.alarms().isEmpty());
		phone.step("battery 99 1");
		assertEquals("Charging", phone.text(R.id.txtCounter));
		assertEquals(Set.of(AnBaBlobService.class), phone.services.keySet());
	}

	@Test
	public void statusBroadcastResetsThePlugGuardWhileThePlayerPlays() throws Exception {
		phone.step("open AnBaBlob");
		phone.step("battery 100 1");
		((AnBaBlob) phone.screen.get()).mPlayer.start();
		// The plug stays 1 from the previous step, so Charging can show only if this status
		// broadcast, sent while mPlayer plays, cleared the remembered plug.
		phone.app.sendBroadcast(new Intent(AnBaBlobService.BROADCAST_ACTION)
				.putExtra("level", "99").putExtra("plug", "1"));
		phone.step("battery 99 1");
		assertEquals("Charging", phone.text(R.id.txtCounter));
	}
}
