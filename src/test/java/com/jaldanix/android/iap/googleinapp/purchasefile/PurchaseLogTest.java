/*
 * Tests the daily purchase log that LemonGamePurchaseLogManage writes under lemon_docs/pay_log and
 * uploads to the vendor server. Setup runs init and takes today's file name from createFileName;
 * log writes one record for a given order with the other values fixed. The tests check the name
 * format, that one day's records append to one file and each write is uploaded, and that a file
 * from an earlier day is removed.
 */
package com.jaldanix.android.iap.googleinapp.purchasefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.SdkTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;

public class PurchaseLogTest extends SdkTest {
	private File dir;
	private String today;

	@Before
	public void setUpLog() {
		assertEquals(0, initSdk());
		dir = new File(activity.getFilesDir(), "lemon_docs/pay_log");
		today = JaldaNixPurchaseLogSaveToFile.createFileName(activity).toString();
	}

	private void log(String order) {
		JaldaNix.instaceManage.LemonGamePurchaseLogManage(activity, "ext", "35.0", "THB",
				"s1", "gem100", "com.lorrelia.th.moearena", order, "tok-" + order);
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The -1 limit keeps trailing empty pieces: "a;a" split on "a" gives 3 pieces, so the count is
	 * 2.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void fileIsNamedByTodaysUnpaddedDateAndGame() {
		LocalDate d = LocalDate.now();
		// Month and day are not zero padded, so month 3 and day 5 are appended as 35.
		String date = "" + d.getYear() + d.getMonthValue() + d.getDayOfMonth();
		assertEquals(date, JaldaNixPurchaseLogSaveToFile.checkTodayDate());
		assertEquals(date + "_1001_.log", today);
	}

	@Test
	public void recordsOfOneDayShareOneFileAndEachWriteIsUploaded() throws Exception {
		String first = "L1." + System.nanoTime();
		log(first);
		// Waits for the first upload so the second write comes after it.
		waitFor(() -> server.uploads().containsKey(today));
		String second = "L2." + System.nanoTime();
		log(second);
		String text = read(new File(dir, today));
		// One line per record, so two writes give two lines.
		assertEquals(2, text.split("\n").length);
		assertEquals(1, count(text, "orderId:" + first + " ; "));
		assertEquals(1, count(text, "orderId:" + second + " ; "));
		// Each write uploads the whole file, so a later upload also holds the second order.
		waitFor(() -> new String(server.uploads().get(today), StandardCharsets.UTF_8).contains(second));
	}

	@Test
	public void anEarlierDaysFileIsDeletedAndTheRecordWrittenOnceToToday() throws Exception {
		dir.mkdirs();
		// A name of the same date_game_.log form, but not today's.
		File old = new File(dir, "2001011_1001_.log");
		Files.write(old.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
		String order = "L3." + System.nanoTime();
		log(order);
		// Only today's file is left in the directory.
		assertArrayEquals(new String[] { today }, dir.list());
		String text = read(new File(dir, today));
		assertEquals(text, 1, count(text, "orderId:" + order + " ; "));
		waitFor(() -> server.uploads().containsKey(today) && new String(server.uploads().get(today),
				StandardCharsets.UTF_8).contains(order));
	}
}
