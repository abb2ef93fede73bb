/*
 * Checks that the BroadcastTest2 screen starts AnBaBlobService when it opens and plays its own
 * alarm only while the battery is full and plugged, whether the change comes from battery
 * broadcasts or from the status broadcast.
 */
package com.belvario.anbablob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest2Test {

	final Phone phone = new Phone();

	@Test
	public void playsItsAlarmOnlyWhileFullAndPlugged() throws Exception {
		phone.step("open BroadcastTest2");
		assertEquals(Set.of(AnBaBlobService.class), phone.services.keySet());
		phone.step("battery 100 1");
		assertEquals("Charging is Full \n Please Unplug Cable!", phone.text(R.id.txtCounter));
		// toasts() returns only the toasts shown since its last call, so this sees those from
		// opening and plugging.
		assertTrue(phone.toasts().contains("Your phone now Connect to Charging!!!! \n AnBaBlob Service Running!"));
		assertTrue(phone.alarms().contains("BroadcastTest2"));
		// settle() runs the looper after the pause and resume, which the controller calls alone do
		// not.
		phone.screen.pause().resume();
		phone.settle();
		phone.step("battery 80 2");
		assertFalse(phone.alarms().contains("BroadcastTest2"));
		phone.step("battery 100 2");
		phone.step("close");
		assertFalse("paused when destroyed", phone.alarms().contains("BroadcastTest2"));
	}

	@Test
	public void showsTheUnplug() throws Exception {
		phone.step("open BroadcastTest2");
		phone.step("battery 70 2");
		assertEquals("Charging", phone.text(R.id.txtCounter));
		// Discards the earlier toasts so the next check sees only those shown after the unplug.
		phone.toasts();
		phone.step("battery 70 0");
		assertEquals("Not Charging", phone.text(R.id.txtCounter));
		assertTrue(phone.toasts().contains("Unplug! \nCharging  Stop!!!"));
		phone.step("battery 100 1");
		assertTrue(phone.alarms().contains("BroadcastTest2"));
	}

	@Test
	public void statusBroadcastStartsAndPausesItsAlarm() throws Exception {
		phone.step("open BroadcastTest2");
		status("100", "1");
		assertEquals(Set.of("BroadcastTest2"), phone.alarms());
		status("99", "1");
		assertTrue(phone.alarms().isEmpty());
	}

	/**
	 * A broadcast sent outside step() waits on the main looper, so settle() must run before
	 * anything is checked.
	 */
	void status(String level, String plug) throws Exception {
		phone.app.sendBroadcast(new Intent(AnBaBlobService.BROADCAST_ACTION)
				.putExtra("level", level).putExtra("plug", plug));
		phone.settle();
	}
}
