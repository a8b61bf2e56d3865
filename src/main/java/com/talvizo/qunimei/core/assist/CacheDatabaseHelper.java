/*
 * Keeps a local SQLite cache of list entries, banners, favorites and offline content in a database
 * named "news". Channel, banner and history-banner tables are built per channel by prefixing the
 * channel string. The favorite tables are made when the database is created, but channel, banner,
 * history-banner and offline tables exist only after createChannelTables or createOfflineTable has
 * run, so those must come before any read or write of them. Every operation holds the helper's own
 * monitor, opens the database, runs its SQL and closes the database again in a finally block. Rows
 * carry an entry as JSON text, keyed by id and ordered by a numeric seq or idx, and reads hand
 * each row to a caller-supplied callback instead of building a list.
 */
package com.talvizo.qunimei.core.assist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvizo.qunimei.core.Entry2;
import com.talvizo.qunimei.data.Banner;
import com.talvizo.qunimei.data.Entry;
import com.talvizo.qunimei.data.Entry.TYPE;
import com.talvizo.qunimei.util.AssertLogger;

import java.util.List;

/**
 * Stateless apart from the inherited open-helper state, so one instance can be shared; the
 * synchronized blocks on this are what serialize its callers.
 */
public final class CacheDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Passes no cursor factory, so the default one is used, and fixes the schema version at 1.
	 */
	private CacheDatabaseHelper(Context context, String name) {
		super(context, name, null, 1);
	}
	
	/**
	 * Every public instance uses the same database name, so all instances read and write the same
	 * file.
	 */
	public CacheDatabaseHelper(Context context) {
		this(context, "news");
	}

	/**
	 * Receives one favorite row: its key, the source it was saved from (the owner id given to
	 * addFavorite), and the stored JSON.
	 */
	public interface FavoriteCallback {
		public void onFavorite(String id, String from, String json);
	}
	
	/**
	 * Receives only the JSON column of a banner or history-banner row.
	 */
	public interface JsonCallback {
		public void onJson(String json);
	}
	
	/**
	 * Receives id, ordering number and JSON for one row; the second argument is seq for channel
	 * rows and idx for offline rows.
	 */
	public interface LoadCallback {
		public void onLoad(String id, long sequenceNumber, String json);
	}

	/**
	 * Runs once when the database file is first created, and creates only the three favorite
	 * tables, one per entry type. fav_time defaults to local time, which is the order
	 * loadFavorites uses.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = formatFavoriteSql("create table if not exists %s(fav_key text, fav_time datetime default (datetime('now','localtime')), fav_source vargraphic(50), fav_json text)", TYPE.NEWS);
		db.execSQL(sql );
		sql = formatFavoriteSql("create table if not exists %s(fav_key text, fav_time datetime default (datetime('now','localtime')), fav_source vargraphic(50), fav_json text)", TYPE.TUWEN);
		db.execSQL(sql );
		sql = formatFavoriteSql("create table if not exists %s(fav_key text, fav_time datetime default (datetime('now','localtime')), fav_source vargraphic(50), fav_json text)", TYPE.PHOTO);
		db.execSQL(sql );
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Same statements as onCreate, so it can be called at any time to recreate missing favorite
	 * tables; "if not exists" makes repeat calls harmless.
	 */
	public void createFavoriteTables() {
		String sql1 = formatFavoriteSql("create table if not exists %s(fav_key text, fav_time datetime default (datetime('now','localtime')), fav_source vargraphic(50), fav_json text)", TYPE.NEWS);
		String sql2 = formatFavoriteSql("create table if not exists %s(fav_key text, fav_time datetime default (datetime('now','localtime')), fav_source vargraphic(50), fav_json text)", TYPE.TUWEN);
		String sql3 = formatFavoriteSql("create table if not exists %s(fav_key text, fav_time datetime default (datetime('now','localtime')), fav_source vargraphic(50), fav_json text)", TYPE.PHOTO);
		
		// executeSql does not lock by itself, so its callers take the monitor first.
		synchronized( this ) {
			executeSql( sql1 );
			executeSql( sql2 );
			executeSql( sql3 );
		}
	}
	
	/**
	 * id is the primary key, so a second insert with the same id fails instead of adding a
	 * duplicate; addOfflineEntry depends on that.
	 */
	public void createOfflineTable() {
		String sql = "create table if not exists offline_mix(id text, idx integer, json text,PRIMARY KEY (id))";
		
		synchronized( this ) {
			executeSql( sql );
		}
	}
	
	/**
	 * Creates the list, banner and history-banner tables for one channel. For channel "top" they
	 * are channel_top, banner_top and history_banner_top.
	 */
	public void createChannelTables(String channel) {
		
		String sql1 = formatChannelSql("create table if not exists %s(id text, seq integer, json text,PRIMARY KEY (id))",
				                       channel);
		String sql2 = formatBannerSql("create table if not exists %s(id text, type text, tag text, seq integer, json text,PRIMARY KEY (id))",
				channel);
		String sql3 = formatHistoryBannerSql("create table if not exists %s(id text, type text, tag text, seq integer, json text,PRIMARY KEY (id))",
				channel);			
		
		synchronized( this ) {
			executeSql( sql1 );
			executeSql( sql2 );
			executeSql( sql3 );
		}
		
	}
	
	/**
	 * Runs one statement on a freshly opened writable database and closes it afterwards even when
	 * the statement fails.
	 */
	private void executeSql(String sql) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			AssertLogger.throwOrReport(new RuntimeException(e));
		}
		finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Returns the smallest seq in the channel table, -1 when the cursor has no rows, and 0 when
	 * the query fails.
	 */
	public long getMinSeq(String channel) {
		String sql = formatChannelSql("select min(seq) from %s", channel);
		long value = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					// The -1 sentinel lets a caller tell "no rows" apart from a real seq of 0.
					if (cursor.getCount() == 0) {
						value = -1;
					} else {
						cursor.moveToFirst();
						value = cursor.getInt(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase(db);
			}
		}

		return value;
	}
	
	/**
	 * Mirror of getMinSeq for the largest seq, with the same -1 and 0 results.
	 */
	public long getMaxSeq(String channel) {
		String sql = formatChannelSql("select max(seq) from %s", channel);
		long value = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() == 0) {
						value = -1;
					} else {
						cursor.moveToFirst();
						value = cursor.getInt(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase(db);
			}
		}

		return value;
	}
	
	/**
	 * Counts rows in the half-open range min <= seq < max. For max 100 and min 90 it counts seq 90
	 * through 99, which matches what loadRange returns without a limit.
	 */
	public int countInRange(String channel, long max, long min) {
		String sql = formatChannelSql("select count(*) from %s where seq < ? and seq >= ? order by seq desc", channel);
		
		int count = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[]{String.valueOf(max), String.valueOf(min)});
				if (cursor != null) {
					// Returning from inside the try still runs the finally block, so the database
					// is closed on this path too.
					if (cursor.getCount() == 0) 
					{
						cursor.close();
						return count;
					}
					cursor.moveToFirst();
					count = cursor.getInt(0);
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase(db);
			}
		}

		return count;
	}
	
	/**
	 * Streams channel rows with min <= seq < max to the callback, highest seq first. Passing the
	 * lowest seq of one page as the next max fetches the following page without overlap.
	 */
	public void loadRange(String channel, long max, long min, int limit, LoadCallback callback) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				// A limit of zero or below drops the LIMIT clause, so every row in the range is
				// loaded.
				if (limit > 0) {
					String sql = formatChannelSql("select * from %s where seq < ? and seq >= ? order by seq desc limit ?", channel);
					cursor = db.rawQuery(sql, new String[]{ String.valueOf(max), String.valueOf(min), String.valueOf(limit) });
				} else {
					String sql = formatChannelSql("select * from %s where seq < ? and seq >= ? order by seq desc", channel);
					cursor = db.rawQuery(sql, new String[]{ String.valueOf(max), String.valueOf(min) });
				}

				if (cursor != null) {
					// Column indexes are looked up by name because "select *" returns the columns
					// in table order, not query order.
					boolean result = cursor.moveToFirst();
					int idColumnIndex = cursor.getColumnIndex("id");
					int seqColumnIndex = cursor.getColumnIndex("seq");
					int jsonColumnIndex = cursor.getColumnIndex("json");
					while (result) {
						String id = cursor.getString(idColumnIndex);
						long seq = cursor.getLong(seqColumnIndex);
						String json = cursor.getString(jsonColumnIndex);
						callback.onLoad(id, seq, json);
						result = cursor.moveToNext();
					}
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase(db);
			}
		}
	}
	
	/**
	 * Loads the three banners with the highest seq, the same number that trimBanner keeps.
	 */
	public void loadLatest(String channel, JsonCallback callback) {
		String sql = formatBannerSql("select * from %s order by seq desc limit 3",
				channel);

		this.queryEntries(sql, null, callback);
	}
	
	/** 获取专区表seq最大值 */
	public long getMaxBannerSeq(String channel) {
		// Reads the current banner table, not the history table that getMaxSeqByType uses.
		String sql = formatBannerSql("select max(seq) from %s ",
				channel);
		long value = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, null);
				if (null != cursor) {
					if (cursor.getCount() == 0) {
						value = -1;
					} else {
						cursor.moveToFirst();
						value = cursor.getInt(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase(db);
			}
		}

		return value;
	}
	
	/** 获取历史专区表中特定type的seq最大值 */
	public long getMaxSeqByType(String channel, String type) {
		
		long value = 0;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		// String.valueOf turns a null type into the text "null", so a null argument matches only
		// rows whose type holds that text.
		String sql = formatHistoryBannerSql("select max(seq) from %s where type = ?", channel);
		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
				if (null != cursor) {
					if (cursor.getCount() == 0) {
						value = -1;
					} else {
						cursor.moveToFirst();
						value = cursor.getInt(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase(db);
			}
		}

		return value;
		
	}
	
	/**
	 * Pages history banners of one type by seq, highest first. With max 0 or below it starts from
	 * the top; otherwise it returns rows below max, e.g. max 50 and limit 10 yields the ten
	 * highest seq values under 50.
	 */
	public void loadByType(String channel, String type, long max, int limit, JsonCallback callback) {
		
		if ( max <= 0) 
		{
			String sql = formatHistoryBannerSql("select * from %s where type = ? order by seq desc limit ?", channel);
			String[] params = new String[] { String.valueOf(type), String.valueOf(limit) };
			this.queryEntries(sql, params, callback);
		}
		else
		{
			String sql = formatHistoryBannerSql("select * from %s where type = ? and seq < ?  order by seq desc limit ?", channel);
			String[] params = new String[] { String.valueOf(type), String.valueOf(max), String.valueOf(limit) };
			this.queryEntries(sql, params, callback);
		}

	}
	
	/**
	 * Shared reader for banner and history-banner queries.
	 */
	private void queryEntries(String sql, String[] params, JsonCallback callback) {
		SQLiteDatabase db = null;
		Cursor cursor = null;

		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, params);

				if (null != cursor) {
					boolean result = cursor.moveToFirst();
					int idColumnIndex = cursor.getColumnIndex("id");
					int tagColumnIndex = cursor.getColumnIndex("tag");
					int seqColumnIndex = cursor.getColumnIndex("seq");
					int jsonColumnIndex = cursor.getColumnIndex("json");
					while (result) {
						String id = cursor.getString(idColumnIndex);
						String tag = cursor.getString(tagColumnIndex);
						long seq = cursor.getLong(seqColumnIndex);
						String json = cursor.getString(jsonColumnIndex);
						// Only the JSON reaches the callback.
						callback.onJson(json);
						result = cursor.moveToNext();
					}
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase(db);
			}
		}
		
	}
	
	/**
	 * Keeps the 200 rows with the highest seq and deletes the rest. Any row whose seq equals one
	 * of the kept values also survives, so duplicate seq values can leave more than 200 rows.
	 */
	public void trimChannel(String channel) {
		// The table name appears twice because the subquery reads the same table it deletes from.
		String listDeleteSql = String.format("delete from %s where seq not in (select seq from %s order by seq desc limit 200)", channelTableName(channel), channelTableName(channel));
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL( listDeleteSql );
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Same pruning as trimChannel, with a limit of 3 to match loadLatest.
	 */
	public void trimBanner(String channel) {
		String listDeleteSql = String.format("delete from %s where seq not in (select seq from %s order by seq desc limit 3)", bannerTableName(channel), bannerTableName(channel));
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL( listDeleteSql );
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Inserts all entries in a single transaction. id is the primary key, so one duplicate id
	 * aborts the loop and rolls back every insert of the batch.
	 */
	public void addChannelEntries(String channel, List<Entry> entries) {
		SQLiteDatabase db = null;
		Entry entry = null;
		synchronized(this) {
			try {
				db = this.getWritableDatabase();
				// The transaction also turns the many inserts into a single commit instead of one
				// per statement.
				db.beginTransaction();
				for (Entry e : entries) {
					entry = e;
					String sql = formatChannelSql("insert into %s(id, seq, json)values(?, ?, ?)", channel);
					db.execSQL(sql, new Object[]{ e.getID(), e.getSequenceNumber(), e.toJson() });
				}
				// Reached only when every insert succeeded; without it endTransaction rolls the
				// batch back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				if( entry != null ) {
					String error = "addEntrys, db error!!! json=" + entry.toJson() + e.getMessage();
				}	
				e.printStackTrace();
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				// endTransaction must come before closing, and only if the database was opened,
				// since getWritableDatabase may itself have failed.
				if( db != null ) {
					db.endTransaction();
					closeDatabase( db );
				}
			}
		}
	}
	
	/**
	 * Rewrites the stored JSON of one entry in the channel table and in every favorite row of its
	 * type whose key starts with the entry id.
	 */
	public void updateChannelEntry(String channel, Entry entry) {
		String channelSql = formatChannelSql("update %s set json=? where id=?", channel);
		// The favorite table is chosen by the entry's own type, not by the channel argument.
		String favoriteSql = formatFavoriteSql("update %s set fav_json=? where fav_key like ?",
				entry.getEntryType());
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL(channelSql, new Object[] {entry.toJson(), entry.getID() });
				
				db.execSQL(favoriteSql, new Object[] {entry.toJson(),
						entry.getID() + "%" });
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Banner rows also store type and tag so that the history table can be filtered by type.
	 */
	public void addBanners(String channel, List<Entry> banners) {
		String bannerSql = formatBannerSql("insert into %s(id, type, tag, seq, json)values(?, ?, ?, ?, ?)",
				channel);
		
		this.insertBannerBatch(bannerSql, banners);
	}
	
	/**
	 * Uses the same batch insert as addBanners, writing to the history table instead.
	 */
	public void addHistoryBanners(String channel, List<Entry> banners) {
		String historyBannerSql = formatHistoryBannerSql("insert into %s(id, type, tag, seq, json)values(?, ?, ?, ?, ?)",
				channel);
		
		this.insertBannerBatch(historyBannerSql, banners);
	}
	
	/**
	 * Empties the history table for the channel; the table itself stays.
	 */
	public void clearHistoryBanners(String channel) {
		String listDeleteSql = String.format("delete from %s ", historyBannerTableName(channel));
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL( listDeleteSql );
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Only the JSON changes; type, tag and seq stay as inserted.
	 */
	public void updateHistoryBannerEntry(String channel, Entry banner) {
		String bannerSql = formatHistoryBannerSql("update %s set json=? where id=?",
				channel);
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL(bannerSql, new Object[] { banner.toJson(), banner.getID() });
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Shares the all-or-nothing transaction pattern of addChannelEntries. Each element must be a
	 * Banner, or the cast throws and the batch is rolled back.
	 */
	private void insertBannerBatch(String bannerSql, List<Entry> entries) {
		SQLiteDatabase db = null;
		Banner b = null;
		synchronized(this) {
			try {
				db = this.getWritableDatabase();
				db.beginTransaction();
				for (Entry e : entries) {
					b = (Banner)e;
					db.execSQL(bannerSql, new Object[] { b.getID(), b.getType(),
							b.getTag(), b.getSequenceNumber(), b.toJson() });
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				if( b != null ) {
					String error = "insertBanner, db error!!! json=" + b.toJson() + e.getMessage();
				}	
				AssertLogger.throwOrReport(new RuntimeException( e ));
			} finally {
				if( db != null ) {
					db.endTransaction();
					closeDatabase( db );
				}
			}
		}
	}
	
	/**
	 * The key is the Entry2 id and the source is its owner id; the favorite table is picked from
	 * the wrapped entry's type.
	 */
	public void addFavorite(Entry2 entry2) {
		Entry entry = entry2.getEntry();
		String sql = formatFavoriteSql("insert into %s (fav_key, fav_source, fav_json)values(?, ?, ?)",
				entry.getEntryType());
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL(sql, new Object[] { entry2.getId(), entry2.getOwnerId(), entry.toJson() });
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * The owner id is used as the channel name, so the latest content goes back into that
	 * channel's list before the favorite row is removed.
	 */
	public void removeFavorite(Entry2 entry2) {
		Entry entry = entry2.getEntry();
		
		// 删除收藏前，自动保存内容
		updateChannelEntry( entry2.getOwnerId(), entry );
		
		// Deletion matches the key exactly, unlike the prefix match used when updating favorites.
		String sql = formatFavoriteSql("delete from %s where fav_key=?", entry.getEntryType());
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL(sql, new Object[] { entry2.getId() });
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Streams the favorites of one type to the callback, newest fav_time first.
	 */
	public void loadFavorites(TYPE type, FavoriteCallback callback) {
		SQLiteDatabase db = null;
		
		String sql = formatFavoriteSql("select * from %s order by fav_time desc", type);
		
		synchronized( this ) {
			try {
				db = this.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql, null);
				
				if( cursor != null ) {
					int idColumnIndex = cursor.getColumnIndex("fav_key");
					int fromColumnIndex = cursor.getColumnIndex("fav_source");
					int contentColumnIndex = cursor.getColumnIndex("fav_json");
					
					boolean result = cursor.moveToFirst();
					while (result) {
						String id = cursor.getString(idColumnIndex);
						String from = cursor.getString(fromColumnIndex);
						String content = cursor.getString(contentColumnIndex);
		
						callback.onFavorite(id, from, content);
						result = cursor.moveToNext();
					}
					cursor.close();
				}
			}
			catch(Exception e) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/** entry是否已经在channel表里 */
	private boolean existsInChannel(String channel, String id) {
		// Checks only the channel table, not offline_mix.
		String sql = formatChannelSql("select * from %s where id = ?", channel);
		synchronized(this) {
			SQLiteDatabase db = null;
			try {
				db = this.getReadableDatabase();
				Cursor cursor = db.rawQuery(sql, new String[] { id });
				
				// Any matching row counts, so the result is true for one or several rows with this
				// id.
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
				cursor.close();
				return false;
			} catch (Exception e) {
				// Failure is only logged here and the method falls through to false, so a failed
				// lookup lets the offline insert go ahead.
				AssertLogger.logException(new RuntimeException(e));
			} finally {
				closeDatabase( db );
			}
			
			return false;
		}
	}
	
	// 保存离线内容
	public boolean addOfflineEntry(String channel, Entry entry, int idx ) {
		// 判断是否已经存在
		if( existsInChannel(channel, entry.getID() )) {
			// An entry already present in the channel list is not stored again for offline use.
			return false;
		}
		
		// Stays false when the insert throws, so true means a new row was written.
		boolean result = false;
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL("insert into offline_mix(id, idx, json)values(?, ?, ?)", new Object[] { entry.getID(), idx, entry.toJson() });
				result = true;
			}
			catch( SQLiteConstraintException e ) {
				// 唯一性检测异常，因为已经存在，所以禁止添加
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			}
			finally {
				// Also covers the case where opening the database failed and db is still null.
				if( db != null ) {
					closeDatabase( db );
				}
			}
		}
		return result;
	}
	
	/**
	 * Both bounds are inclusive, unlike the channel range queries. maxIdx is the upper bound
	 * and minIdx the lower: (50, 40) covers idx 40 through 50, and the order flag only changes
	 * the sort direction.
	 */
	public void loadOfflineRange(long maxIdx, long minIdx, LoadCallback callback, boolean desc) {
		String sql = desc ? "select * from offline_mix where idx <= ? and idx >= ? order by idx desc" : 
			"select * from offline_mix where idx <= ? and idx >= ? order by idx asc";
		synchronized(this) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[] { String.valueOf(maxIdx), String.valueOf(minIdx) });

				if (null != cursor) {
					boolean result = cursor.moveToFirst();
					int idColumnIndex = cursor.getColumnIndex("id");
					int idxColumnIndex = cursor.getColumnIndex("idx");
					int jsonColumnIndex = cursor.getColumnIndex("json");
					while (result) {
						String id = cursor.getString(idColumnIndex);
						// idx is read as an int and widened to long before it is passed to the
						// callback as the ordering number.
						long idx = cursor.getInt(idxColumnIndex);
						String json = cursor.getString(jsonColumnIndex);
						callback.onLoad(id, idx, json);
						result = cursor.moveToNext();
					}
					cursor.close();
				}
			} catch (Exception e) {
				AssertLogger.throwOrReport(new RuntimeException(e));
			} finally {
				closeDatabase( db );
			}
		}	
	}
	
	/**
	 * Uses the same inclusive bounds as loadOfflineRange, so (50, 40) deletes idx 40 through 50.
	 */
	public void deleteOfflineRange(long maxIdx, long minIdx) {
		String sql = "delete from offline_mix where idx<= ? and idx>= ?";
		
		synchronized( this ) {
			SQLiteDatabase db = null;
			try {
				db = this.getReadableDatabase();
				db.execSQL(sql, new String[] { String.valueOf(maxIdx), String.valueOf(minIdx) });
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Offline counterpart of updateChannelEntry, with the same prefix match on favorite keys.
	 */
	public void updateOfflineEntry(Entry entry) {
		String offlineSql = "update offline_mix set json=? where id=?";
		String favoriteSql = formatFavoriteSql("update %s set fav_json=? where fav_key like ?",
				entry.getEntryType());
		
		SQLiteDatabase db = null;
		synchronized( this ) {
			try {
				db = this.getWritableDatabase();
				db.execSQL(offlineSql, new Object[] { entry.toJson(), entry.getID() });
				
				db.execSQL(favoriteSql, new Object[] { entry.toJson(), entry.getID() + "%"});
			}
			catch( Exception e ) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
	}
	
	/**
	 * Returns the first column of the first row as an int, or 0 when there are no rows or the
	 * query fails.
	 */
	private int queryInt(String sql) {
		int result = 0;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		synchronized(this) {
			try {
				db = this.getReadableDatabase();
				cursor = db.rawQuery( sql, null );
				if( null != cursor ) {
					// Without this check moveToFirst on an empty cursor would leave nothing to
					// read.
					if (0 != cursor.getCount()) {
						cursor.moveToFirst();
						result = cursor.getInt(0);
					}
					cursor.close();
				}
			}
			catch(Exception e) {
				AssertLogger.throwOrReport(new RuntimeException( e ));
			}
			finally {
				closeDatabase( db );
			}
		}
		
		return result;
	}
	
	/**
	 * Goes through queryInt, so a failed query yields 0.
	 */
	public int getMaxOfflineIdx() {
		return queryInt( "select max(idx) from offline_mix");
	}
	
	/**
	 * Same single-value path as getMaxOfflineIdx.
	 */
	public int getMinOfflineIdx() {
		return queryInt("select min(idx) from offline_mix");
	}
	
	/**
	 * Called from every finally block; the null check covers a failed open.
	 */
	private static void closeDatabase( SQLiteDatabase db ) {
		if( db != null ) {
			db.close();
		}
	}
	
	/**
	 * The channel string goes into the SQL text as part of the table name, so it must form a valid
	 * table name.
	 */
	private static String formatChannelSql(String sql, String channel) {
		return String.format( sql, channelTableName(channel) );
	}
	
	private static String formatBannerSql(String sql, String channel) {
		return String.format( sql, bannerTableName(channel) );
	}
	
	private static String formatHistoryBannerSql(String sql, String channel) {
		return String.format( sql, historyBannerTableName(channel) );
	}
	
	/**
	 * Table name is "fav_" followed by the type name the TYPE value supplies.
	 */
	private static String formatFavoriteSql(String sql, TYPE type) {
		return String.format( sql, "fav_" + type.getTypeName() );
	}
	
	/**
	 * Prefixes shared by table creation, queries and trimming, so changing one changes which
	 * tables all of them use.
	 */
	private static String channelTableName(String channel) {
		return "channel_" + channel;
	}
	
	private static String bannerTableName(String channel) {
		return "banner_" + channel;
	}
	
	private static String historyBannerTableName(String channel) {
		return "history_banner_" + channel;
	}
	
}
