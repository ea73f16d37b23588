/*
 * Reads and writes OfflineEntrust records through the shared AppDatabase, calling releaseResources
 * after each single operation so no method keeps a database handle between calls.
 * loadEntrustsWithDefaults builds on loadAllEntrusts and saveEntrust to merge the stored entrusts
 * with the preset accounts from AccountCache, and can write the missing ones back.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalManager;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 委托账户数据访问辅助类
 */
public final class CapitalEntrustHelper {

	/**
	 * 按账户名查询委托信息
	 */
	public static OfflineEntrust findEntrust(String entrustName) {
		AppDatabase db = AppDatabase.getInstance();
		OfflineEntrust entrust = db.getOfflineEntrust(entrustName);
		db.releaseResources();
		return entrust;
	}

	/**
	 * 按ID查询委托信息
	 */
	public static OfflineEntrust findEntrustById(String id) {
		// Uses the same getOfflineEntrust lookup as findEntrust, with the id passed as the key.
		AppDatabase db = AppDatabase.getInstance();
		OfflineEntrust entrust = db.getOfflineEntrust(id);
		db.releaseResources();
		return entrust;
	}

	/**
	 * 加载所有委托账户列表
	 */
	public static ArrayList<OfflineEntrust> loadAllEntrusts() {
		AppDatabase db = AppDatabase.getInstance();
		ArrayList<OfflineEntrust> entrusts = db.getAllOfflineEntrusts();
		db.releaseResources();
		return entrusts;
	}

	/**
	 * 调试模式下拼装委托列表的调试信息
	 */
	public static void logEntrustList(List list, String tag) {
		// Does nothing unless the app-wide debug flag is set; a null list counts as size 0 and
		// also returns early.
		boolean debug = AppConfig2.getInstance().debug;
		if (!debug) {
			return;
		}
		int count = (list == null) ? 0 : list.size();
		StringBuilder sb = new StringBuilder();
		sb.append(tag).append(" ").append("size=").append(count);
		if (count == 0) {
			return;
		}
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (stackTrace != null) {
			StackTraceElement stackTraceElement = stackTrace[3];
			if (stackTraceElement != null) {
				stackTraceElement.toString();
			}
		}
		for (int i = 0; i < count; i++) {
			Object entrust = list.get(i);
			StringBuilder line = new StringBuilder();
			line.append(tag).append(" ").append(entrust == null ? "null" : entrust.toString());
		}
	}

	/**
	 * 保存新委托账户
	 */
	public static void saveEntrust(OfflineEntrust entrust) {
		AppDatabase db = AppDatabase.getInstance();
		db.insertOfflineEntrust(entrust);
		db.releaseResources();
	}

	/**
	 * 更新委托账户信息
	 */
	public static void updateEntrust(OfflineEntrust entrust) {
		if (entrust == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("updateEntrust ").append(entrust.name);
		AppDatabase db = AppDatabase.getInstance();
		db.updateOfflineEntrust(entrust);
		db.releaseResources();
	}

	/**
	 * 加载委托列表，确保默认账户存在；若不存在则自动创建
	 *
	 * @param persist true=创建并持久化，false=仅加入返回的列表
	 */
	public static ArrayList<OfflineEntrust> loadEntrustsWithDefaults(boolean persist) {
		ArrayList<OfflineEntrust> entrusts = loadAllEntrusts();
		String[][] cacheIds = AccountCache.presetAccounts;
		if (cacheIds != null && cacheIds.length != 0) {
			// Holds stored names plus those added in this loop, so a preset row that matches a
			// stored entrust or repeats an earlier row adds nothing.
			List<String> existingNames = new ArrayList<>();
			Iterator<OfflineEntrust> iter = entrusts.iterator();
			while (iter.hasNext()) {
				existingNames.add(iter.next().name);
			}
			for (int i = 0; i < cacheIds.length; i++) {
				// Each preset row needs at least three columns: columns 0 and 2 are joined with an
				// underscore to form the name, and column 2 is also the server id, so a row with
				// "123" and "7" there yields "123_7".
				String defaultName = cacheIds[i][0] + "_" + cacheIds[i][2];
				if (defaultName != null && !existingNames.contains(defaultName)) {
					OfflineCapitalManager.getInstance();
					String defaultLabel = OfflineCapitalManager.getDefaultLabel();
					String serverId = cacheIds[i][2];
					// New entrusts get the default label and "0" elsewhere; they join the returned
					// list even when persist is false, so the caller sees them before the database
					// holds them.
					OfflineEntrust newEntrust = new OfflineEntrust(defaultName, "0", defaultLabel, serverId, "0", "0", "0");
					if (persist) {
						saveEntrust(newEntrust);
					}
					entrusts.add(newEntrust);
					existingNames.add(defaultName);
				}
			}
			return entrusts;
		}
		return entrusts;
	}
}
