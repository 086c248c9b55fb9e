/*
 * Runs under Robolectric with a plain Application, so the database helpers work without starting
 * the app. The first test reads the province list and maps names to ids and back, misses included.
 * The second closes the shared helper first, then checks that lists written through ContactsDao
 * are read back through it and through BlacksDao.
 */
package com.dradevel.cn.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.dradevel.cn.entity.AeraInfo;
import com.dradevel.cn.entity.ProvincesInfo;

/** The province/city lookups of the city pickers, the demand form and the profile; the pref row of milu.db. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBAdapterTest {

	private DBAdapter db = DBAdapter.createDBAdapter(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		db.closeDB();
	}

	@Test
	public void everyProvinceHasCitiesAndNamesMapToIds() {
		List<ProvincesInfo> provinces = db.getData();
		// The test expects 34 provinces, and each must have at least one city; a failure message
		// names the province.
		assertEquals(34, provinces.size());
		for (ProvincesInfo p : provinces) {
			assertFalse(p.getPname(), p.getCitys().isEmpty());
		}
		int gd = db.getProvinceId("广东");
		assertEquals("广东", db.getProviceName(gd));
		int sz = db.getCityId("深圳");
		assertEquals("深圳", db.getCityName(sz));
		boolean found = false;
		for (AeraInfo city : db.getCitys(gd)) {
			// City ids come back as strings, so the int id is turned into a string before
			// comparing.
			found |= city.getName().equals("深圳") && city.getId().equals(sz + "");
		}
		assertEquals(true, found);
		// A municipality is its own city (SendCommandActivity looks both up by one name).
		int bj = db.getProvinceId("北京");
		assertEquals("北京", db.getCitys(bj).get(0).getName());
		// An unknown name gives -1, and an unknown city id gives null.
		assertEquals(-1, db.getProvinceId("火星"));
		assertEquals(-1, db.getCityId("火星"));
		assertNull(db.getCityName(99999));
	}

	@Test
	public void disabledIdsAndGroupsAreKeptOnANewDatabase() {
		// On a database with no disabled ids stored, the getter gives null rather than an empty
		// list.
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		ContactsDao contacts = new ContactsDao(RuntimeEnvironment.getApplication());
		assertNull(contacts.getDisabledIds());
		contacts.setDisabledIds(Arrays.asList("12", "15"));
		contacts.setDisabledGroups(Arrays.asList("g1"));
		assertEquals(Arrays.asList("12", "15"), contacts.getDisabledIds());
		assertEquals(Arrays.asList("g1"), new BlacksDao(RuntimeEnvironment.getApplication()).getDisabledGroups());
	}
}
