/*
 * Builds the ORMLite-managed SQLite database named by Constants.DB, which has one table for each
 * of five bean types. When the version number changes, it drops all five tables and rebuilds them
 * through onCreate, so any stored rows are thrown away. Callers get typed DAOs through the
 * getters. Each getter creates its DAO on the first call and caches it in a field for later calls.
 */
package com.brirozo.hk.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brirozo.hk.bean.CommentBean;
import com.brirozo.hk.bean.DynamicBean;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.bean.QABean;
import com.brirozo.hk.bean.VoteBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper  extends OrmLiteSqliteOpenHelper {
		private static final String DATABASE_NAME = Constants.DB;
	
		private static final int DATABASE_VERSION = Constants.database_version;

		private Dao<PointBean, Integer> pointDao = null;
		private Dao<CommentBean, Integer> commentDao = null;
		private Dao<QABean, Integer> qaDao = null;
		private Dao<VoteBean, Integer> voteDao = null;
		private Dao<DynamicBean, Integer> dynamicDao = null;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqliteDatabase,
							 ConnectionSource connectionSource) {
			try {
				// An SQLException is logged but not rethrown. If creation fails partway, the
				// tables created before the failure remain and the later ones are missing.
				TableUtils.createTable(connectionSource, PointBean.class); 
				TableUtils.createTable(connectionSource, CommentBean.class); 
				TableUtils.createTable(connectionSource, QABean.class); 
				TableUtils.createTable(connectionSource, VoteBean.class); 
				TableUtils.createTable(connectionSource, DynamicBean.class); 
			} catch (SQLException e) {
				Log.e(DatabaseHelper.class.getName(),
						"Unable to create datbases", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqliteDatabase,
							  ConnectionSource connectionSource, int oldVer, int newVer) {
			try {
				// Passing true for ignoreErrors lets the drop go on past tables that do not exist.
				// Calling onCreate afterwards rebuilds the empty schema.
				TableUtils.dropTable(connectionSource, PointBean.class, true); 
				TableUtils.dropTable(connectionSource, CommentBean.class, true);
				TableUtils.dropTable(connectionSource, QABean.class, true); 
				TableUtils.dropTable(connectionSource, VoteBean.class, true); 
				TableUtils.dropTable(connectionSource, DynamicBean.class, true); 
				onCreate(sqliteDatabase, connectionSource);
			} catch (SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new "
						+ newVer, e);
			}

		}
		
		/**
		 * The first call builds the DAO through getDao and keeps it. Later calls return the same
		 * instance. The other four getters follow the same pattern.
		 */
		public Dao<PointBean, Integer> getPointDao() throws SQLException {
			if (pointDao == null) {
				pointDao = this.getDao(PointBean.class);
			}
			return pointDao;
		}
		
		public Dao<CommentBean, Integer> getCommentDao() throws SQLException {
			if (commentDao == null) {
				commentDao = this.getDao(CommentBean.class);
			}
			return commentDao;
		}
		
		public Dao<QABean, Integer> getQADao() throws SQLException {
			if (qaDao == null) {
				qaDao = this.getDao(QABean.class);
			}
			return qaDao;
		}
		
		public Dao<VoteBean, Integer> getVoteDao() throws SQLException {
			if (voteDao == null) {
				voteDao = this.getDao(VoteBean.class);
			}
			return voteDao;
		}
		
		public Dao<DynamicBean, Integer> getDynamicDao() throws SQLException {
			if (dynamicDao == null) {
				dynamicDao = this.getDao(DynamicBean.class);
			}
			return dynamicDao;
		}
	}
