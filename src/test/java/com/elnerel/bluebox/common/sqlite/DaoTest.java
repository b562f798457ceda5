package com.elnerel.bluebox.common.sqlite;

import static org.junit.Assert.*;

import android.content.Context;

import com.elnerel.bluebox.common.sqlite.dao.JinJiCollectDao;
import com.elnerel.bluebox.common.sqlite.dao.ListCacheDao;
import com.elnerel.bluebox.common.sqlite.dao.MeiWUCollectDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void collectSaveQueryDelete() {
		MeiWUCollectDao dao = new MeiWUCollectDao(context);
		dao.open();
		dao.save("7");
		dao.save("8");
		// query tells whether the id is saved in this table.
		assertTrue(dao.query("7"));
		dao.delete("7");
		assertFalse(dao.query("7"));
		assertTrue(dao.query("8"));
		// 各收藏表互不相干：收藏的美物 8 不是锦集 8
		JinJiCollectDao jinJi = new JinJiCollectDao(context);
		jinJi.open();
		assertFalse(jinJi.query("8"));
		jinJi.save("8");
		assertTrue(jinJi.query("8"));
		jinJi.close();
		// deleteAll clears only the table of this dao.
		dao.deleteAll();
		assertFalse(dao.query("8"));
		dao.close();
	}

	@Test
	public void listCacheKeepsOneRowPerColumn() {
		ListCacheDao dao = new ListCacheDao(context);
		dao.open();
		// A key never saved gives null.
		assertNull(dao.getString("jinji"));
		dao.saveString("jinji", "[1]");
		dao.saveString("shesad", "[2]");
		// Saving the same key again replaces its row, so the last value is read back.
		dao.saveString("jinji", "[3]");
		assertEquals("[3]", dao.getString("jinji"));
		assertEquals("[2]", dao.getString("shesad"));
		dao.close();
	}
}
