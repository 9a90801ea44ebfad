/*
 * Saves one record through TransRecordDao, reads it back as pending with its stored fields, then
 * deletes it. A new dao for every call shows the data lives in storage, not in one instance. After
 * the delete, getPendingRecords returns null rather than an empty list, and a second delete of the
 * same key returns false.
 */
package com.lanrevan.core.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldanix.android.SdkTest;
import com.lanrevan.data.j;

import java.util.List;

import org.junit.Test;

public class TransRecordDaoTest extends SdkTest {

	@Test
	public void savedRecordIsPendingUntilDeleted() {
		assertEquals(0, initSdk());
		assertTrue(new TransRecordDao(activity).saveRecord("LV1", "1700000000", 4));
		List<?> pending = new TransRecordDao(activity).getPendingRecords();
		assertEquals(1, pending.size());
		j record = (j) pending.get(0);
		assertEquals("LV1", record.a);
		assertEquals("1700000000", record.f);
		assertEquals("100036009", record.g);
		assertEquals("4", record.h);
		assertEquals("1", record.i);
		assertEquals(35, record.j);
		assertTrue(new TransRecordDao(activity).deleteRecord("LV1"));
		assertNull(new TransRecordDao(activity).getPendingRecords());
		assertFalse(new TransRecordDao(activity).deleteRecord("LV1"));
	}
}
