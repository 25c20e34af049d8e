/*
 * Keeps short most-recent lists on the device in one SQLite file: followed categories, followed
 * topics, read topics, followed users and comments the user created, each in its own table. Each
 * add method first removes any stored row with the same ID. It then evicts the row a plain SELECT
 * returns first when three or more rows remain, and finally inserts the new row. The matching
 * retrieve method reads the whole table and walks it from its last row to its first, so the list
 * comes back in the reverse of scan order. onCreate builds every table the first time the file is
 * opened, and all later reads and writes go through the helper's writable connection.
 */
package com.dalvavik.aptdlearninghub.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.model.CommentModel;
import com.dalvavik.aptdlearninghub.model.OtherUserModel;
import com.dalvavik.aptdlearninghub.model.RecentCommentModel;
import com.dalvavik.aptdlearninghub.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own. Each method asks the base helper for its writable connection, which
 * the helper opens on first use and then hands back again, so the many getWritableDatabase calls
 * share one connection.
 */
public class SumiDBHelper extends SQLiteOpenHelper
{
	/**
	 * Used by the constructor in place of any name passed in, so every instance opens this same
	 * file.
	 */
	private static final String DATABASE_NAME = "sumi.db";
	/**
	 * Fixed at 1 and passed to the base class in place of the caller's version; raising it would
	 * lead the base helper to call onUpgrade, which does nothing.
	 */
	private static final int DATABASE_VERSION = 1;

	// table names
	private static final String TABLE_CATEGORY = "category";
	/**
	 * Followed and read topics live in separate tables built from the same column constants, so
	 * one topic can sit in both lists at once.
	 */
	private static final String TABLE_TOPICS_FOLLOWED = "topic";
	private static final String TABLE_TOPICS_READ = "recent_topic";
	private static final String TABLE_COMMENTS = "comment";
	private static final String TABLE_USER = "user";

	// user table colums
	private static final String COLUMN_USER_ID = "UserID";
	private static final String COLUMN_USER_FIRSTNAME = "FirstName";
	private static final String COLUMN_USER_LASTNAME = "LastName";
	private static final String COLUMN_USER_GLOBALID = "GlobalID";
	private static final String COLUMN_USER_ORGANIZATIONID = "OrgID";
	private static final String COLUMN_USER_JOBLOCATION = "JobLocation";
	private static final String COLUMN_USER_COUNTRY = "Country";
	private static final String COLUMN_USER_PERSONAL_EMAIL = "PersonalEmail";
	private static final String COLUMN_USER_MOTTO = "Motto";
	private static final String COLUMN_USER_IMAGE = "Image";
	/**
	 * Declared INT in the user table and read back with getInt, unlike the TEXT columns around it.
	 */
	private static final String COLUMN_USER_GROUP = "Group_";

	// category table columns
	private static final String COLUMN_CATEGORY_ID = "CategoryID";
	private static final String COLUMN_CATEGORY_NAME= "CategoryName";
	private static final String COLUMN_CATEGORY_DESC = "CategoryDesc";
	private static final String COLUMN_CATEGORY_IMG = "CategoryImage";
	private static final String COLUMN_CATEGORY_STATUS = "CategoryStatus";

	// topic follwed table columns
	private static final String COLUMN_TOPIC_ID = "ID";
	private static final String COLUMN_TOPIC_TITLE = "TopicTitle";
	private static final String COLUMN_TOPIC_IMAGE= "TopicImage";
	private static final String COLUMN_TOPIC_CAT_ID = "CategoryID";
	private static final String COLUMN_TOPIC_CAT_NAME = "CategoryName";
	private static final String COLUMN_TOPIC_TYPE_ID = "TopicTypeID";
	private static final String COLUMN_TOPIC_USER_ID = "UserID";
	private static final String COLUMN_TOPIC_FIRSTNAME = "FirstName";
	private static final String COLUMN_TOPIC_LASTNAME = "LastName";
	private static final String COLUMN_TOPIC_LIKES = "Likes";

	// comment table columns
	private static final String COLUMN_COMMENT_COMMENTID = "CommentID";
	private static final String COLUMN_COMMENT_COMMENTERID = "CommenterID";
	private static final String COLUMN_COMMENT_FIRSTNAME= "FirstName";
	private static final String COLUMN_COMMENT_LASTNAME = "LastName";
	private static final String COLUMN_COMMENT_IMAGE = "Image";
	private static final String COLUMN_COMMENT_GROUP = "Group_";
	private static final String COLUMN_COMMENT_CREATEDAT = "DateCreated";
	private static final String COLUMN_COMMENT_LIKES = "Likes";
	private static final String COLUMN_COMMENT_COMMENT = "Comment";
	private static final String COLUMN_COMMENT_TOPICID = "TopicID";
	private static final String COLUMN_COMMENT_TOPIC_TITLE = "TopicTitle";

	
	/**
	 * The name and version arguments are not used: the base helper always gets DATABASE_NAME and
	 * DATABASE_VERSION, and only the context and cursor factory are passed through.
	 */
	public SumiDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// The base helper calls this only when the file has no schema yet, as part of opening it.
		createDB(db);
	}
	
	/**
	 * Builds the five tables one statement at a time, logging each before running it. execSQL runs
	 * a single statement per call, which is why each table gets its own call.
	 */
	private void createDB(SQLiteDatabase db)
	{	
		String query = "";
		
		// IF NOT EXISTS lets this run against a file that already has some of the tables without
		// failing. No column in this table has a key or constraint.
		query = "CREATE TABLE IF NOT EXISTS "+TABLE_CATEGORY+
				"("+COLUMN_CATEGORY_ID+" TEXT"+
				", "+COLUMN_CATEGORY_NAME+" TEXT"+
				", "+COLUMN_CATEGORY_DESC+" TEXT"+
				", "+COLUMN_CATEGORY_IMG+" TEXT"+
				", "+COLUMN_CATEGORY_STATUS+" TEXT"+
				");";
		
		Log.d("QUERY", query);
		db.execSQL(query);

		Log.d("DATABASE", "Category Table created");
		
		// Its column list must stay identical to the read-topics table below, since both are
		// filled and read through the same TOPIC constants.
		query = "CREATE TABLE IF NOT EXISTS "+TABLE_TOPICS_FOLLOWED+
				"("+COLUMN_TOPIC_ID+" TEXT"+
				", "+COLUMN_TOPIC_TITLE+" TEXT"+
				", "+COLUMN_TOPIC_IMAGE+" TEXT"+
				", "+COLUMN_TOPIC_CAT_ID+" TEXT"+
				", "+COLUMN_TOPIC_CAT_NAME+" TEXT"+
				", "+COLUMN_TOPIC_TYPE_ID+" TEXT"+
				", "+COLUMN_TOPIC_USER_ID+" TEXT"+
				", "+COLUMN_TOPIC_FIRSTNAME+" TEXT"+
				", "+COLUMN_TOPIC_LASTNAME+" TEXT"+
				", "+COLUMN_TOPIC_LIKES+" INT"+
				");";
		
		Log.d("QUERY", query);
		db.execSQL(query);

		Log.d("DATABASE", "Recent Topic Followed Table created");
		
		query = "CREATE TABLE IF NOT EXISTS "+TABLE_TOPICS_READ+
				"("+COLUMN_TOPIC_ID+" TEXT"+
				", "+COLUMN_TOPIC_TITLE+" TEXT"+
				", "+COLUMN_TOPIC_IMAGE+" TEXT"+
				", "+COLUMN_TOPIC_CAT_ID+" TEXT"+
				", "+COLUMN_TOPIC_CAT_NAME+" TEXT"+
				", "+COLUMN_TOPIC_TYPE_ID+" TEXT"+
				", "+COLUMN_TOPIC_USER_ID+" TEXT"+
				", "+COLUMN_TOPIC_FIRSTNAME+" TEXT"+
				", "+COLUMN_TOPIC_LASTNAME+" TEXT"+
				", "+COLUMN_TOPIC_LIKES+" INT"+
				");";
		
		Log.d("QUERY", query);
		db.execSQL(query);

		Log.d("DATABASE", "Recent Read Topic Table created");
		
		// CommentID is the only key in the schema. AUTOINCREMENT only picks a value when an insert
		// gives none, while addToCreatedComment puts the model's ID in explicitly.
		query = "CREATE TABLE IF NOT EXISTS "+TABLE_COMMENTS+
				"("+COLUMN_COMMENT_COMMENTID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"+
				", "+COLUMN_COMMENT_COMMENTERID+" TEXT"+
				", "+COLUMN_COMMENT_FIRSTNAME+" TEXT"+
				", "+COLUMN_COMMENT_LASTNAME+" TEXT"+
				", "+COLUMN_COMMENT_IMAGE+" TEXT"+
				", "+COLUMN_COMMENT_GROUP+" INT"+
				", "+COLUMN_COMMENT_CREATEDAT+" TEXT"+
				", "+COLUMN_COMMENT_LIKES+" INT"+
				", "+COLUMN_COMMENT_COMMENT+" TEXT"+
				","+COLUMN_COMMENT_TOPICID+" TEXT"+
				","+COLUMN_COMMENT_TOPIC_TITLE+" TEXT"+
				");";
		
		Log.d("QUERY", query);
		db.execSQL(query);

		Log.d("DATABASE", "Comment Table created");
		
		// The schema gives users no key; UserID uniqueness comes only from addToFollowedUser.
		query = "CREATE TABLE IF NOT EXISTS "+TABLE_USER+
				"("+COLUMN_USER_ID+" TEXT"+
				", "+COLUMN_USER_FIRSTNAME+" TEXT"+
				", "+COLUMN_USER_LASTNAME+" TEXT"+
				", "+COLUMN_USER_GLOBALID+" TEXT"+
				", "+COLUMN_USER_ORGANIZATIONID+" TEXT"+
				", "+COLUMN_USER_JOBLOCATION+" TEXT"+
				", "+COLUMN_USER_COUNTRY+" TEXT"+
				", "+COLUMN_USER_PERSONAL_EMAIL+" TEXT"+
				", "+COLUMN_USER_MOTTO+" TEXT"+
				", "+COLUMN_USER_IMAGE+" TEXT"+
				", "+COLUMN_USER_GROUP+" INT"+
				");";
		
		Log.d("QUERY", query);
		db.execSQL(query);

		Log.d("DATABASE", "User Table created");
	}

	/**
	 * Does nothing, so bumping DATABASE_VERSION alone changes no existing table, and createDB is
	 * not re-run from here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * Moves the model to the newest slot of the category list. Example with rows A, B, C: adding D
	 * finds no match, sees three rows and evicts A, leaving B, C, D. Adding b instead matches B
	 * and deletes it, sees two rows, skips eviction and leaves A, C, b.
	 */
	public void addToFollowedCategory(CategoryModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		String query = "SELECT * FROM "+TABLE_CATEGORY;
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		boolean has = false;

		// The loop stops at the first case-insensitive match. Only whether a match exists matters,
		// since deleteSimilarCategory then removes every matching row.
		for(int i = 0, nItems = c.getCount(); i < nItems; i++)
		{
			c.moveToPosition(i);
			
			String id = c.getString(c.getColumnIndex(COLUMN_CATEGORY_ID));
			
			// A null ID, stored or in the model, never matches, so the model is simply appended.
			if(id != null && id.equalsIgnoreCase(model.getCategoryID()))
			{
				has = true;
				break;
			}
		}
		
		// The delete matches with SQLite NOCASE, which folds only ASCII letters, while the scan
		// used equalsIgnoreCase; for ASCII IDs both find the same rows.
		if(has)
			deleteSimilarCategory(model);

		c.close();
		
		// Queried again because the first cursor's count was taken before the duplicate was
		// removed. Reusing that count would evict a row even when the removal had already freed a
		// slot.
		c = db.rawQuery(query, null);
		
		// Three is the cap: a table at three rows loses one here, so the insert below brings it
		// back to three.
		if(c.getCount() >= 3)
			deleteOldestCategory();

		c.close();

		// Only the insert runs in this transaction; the removal and eviction above have each
		// committed already.
		db.beginTransaction();

		ContentValues cv = new ContentValues();
		
		cv.put(COLUMN_CATEGORY_ID, model.getCategoryID());
		cv.put(COLUMN_CATEGORY_NAME, model.getName());
		cv.put(COLUMN_CATEGORY_DESC, model.getDescription());
		cv.put(COLUMN_CATEGORY_IMG, model.getImageURL());
		cv.put(COLUMN_CATEGORY_STATUS, model.getStatus());

		db.insert(TABLE_CATEGORY, null, cv);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes every row with this category ID in any letter case, committing in its own transaction.
	 */
	public void deleteSimilarCategory(CategoryModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		db.delete(TABLE_CATEGORY, COLUMN_CATEGORY_ID+"=? COLLATE NOCASE", new String[]{String.valueOf(model.getCategoryID())});

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Evicts the row a plain SELECT returns first, which in rowid order is the earliest insert
	 * still present. Only called after the caller counted at least three rows, so a first row
	 * exists; on an empty table getString would throw.
	 */
	private void deleteOldestCategory()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_CATEGORY, null);
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex(COLUMN_CATEGORY_ID));
		c.close();

		db.beginTransaction();
		// The match here is exact rather than NOCASE, and it removes every row carrying that ID,
		// not just the first.
		db.delete(TABLE_CATEGORY, COLUMN_CATEGORY_ID+"=?", new String[]{String.valueOf(id)});

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Returns the list newest first because rows are read from last to first; an empty table gives
	 * an empty list.
	 */
	public List<CategoryModel> retrievedRecentFollowedCategories()
	{
		List<CategoryModel> categoryList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_CATEGORY, null);
		int count = c.getCount();
		Log.i("CURSOR", "Categories count: " + count);

		// Example: rows stored as B, C, D come back as D, C, B.
		for(int i = count-1; i >= 0 ; i--)
		{
			c.moveToPosition(i);
			CategoryModel model = new CategoryModel();
			model.setCategoryID(c.getString(c.getColumnIndex(COLUMN_CATEGORY_ID)));
			model.setName(c.getString(c.getColumnIndex(COLUMN_CATEGORY_NAME)));
			model.setDescription(c.getString(c.getColumnIndex(COLUMN_CATEGORY_DESC)));
			model.setImageURL(c.getString(c.getColumnIndex(COLUMN_CATEGORY_IMG)));
			model.setStatus(c.getString(c.getColumnIndex(COLUMN_CATEGORY_STATUS)));
			
			categoryList.add(model);
		}

		c.close();
		
		return categoryList;
	}
	
	/**
	 * Same steps as addToFollowedCategory, on the followed-topics table and keyed on the topic ID;
	 * the read-topics list is not touched.
	 */
	public void addToFollowedTopics(TopicModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		String query = "SELECT * FROM "+TABLE_TOPICS_FOLLOWED;
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		boolean has = false;

		for(int i = 0, nItems = c.getCount(); i < nItems; i++)
		{
			c.moveToPosition(i);
			
			String id = c.getString(c.getColumnIndex(COLUMN_TOPIC_ID));
			
			// A stored null topic ID never matches.
			if(id != null && id.equalsIgnoreCase(model.getId()))
			{
				has = true;
				break;
			}
		}
		
		if(has)
			deleteSimilarTopics(model);

		c.close();
		
		// A fresh count after the possible removal, so re-following a topic in a full table does
		// not also push out the oldest one.
		c = db.rawQuery(query, null);
		
		if(c.getCount() >= 3)
			deleteOldestTopics();

		c.close();
		
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_TOPIC_ID, model.getId());
		cv.put(COLUMN_TOPIC_TITLE, model.getTitle());
		cv.put(COLUMN_TOPIC_IMAGE, model.getImageUrl());
		cv.put(COLUMN_TOPIC_CAT_ID, model.getCategoryID());
		cv.put(COLUMN_TOPIC_CAT_NAME, model.getCategory());
		cv.put(COLUMN_TOPIC_TYPE_ID, model.getTopicTypeID());
		cv.put(COLUMN_TOPIC_USER_ID, model.getUserID());
		cv.put(COLUMN_TOPIC_FIRSTNAME, model.getFirstName());
		cv.put(COLUMN_TOPIC_LASTNAME, model.getLastName());
		// Likes goes into the INT column; every other topic field is stored as TEXT.
		cv.put(COLUMN_TOPIC_LIKES, model.getLikes());

		db.insert(TABLE_TOPICS_FOLLOWED, null, cv);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes every followed-topic row with this ID in any letter case, committing in its own
	 * transaction.
	 */
	public void deleteSimilarTopics(TopicModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		db.delete(TABLE_TOPICS_FOLLOWED, COLUMN_TOPIC_ID+"=? COLLATE NOCASE", new String[]{String.valueOf(model.getId())});

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Same eviction as deleteOldestCategory, applied to followed topics. It relies on the caller
	 * having seen at least three rows.
	 */
	private void deleteOldestTopics()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_TOPICS_FOLLOWED, null);
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex(COLUMN_TOPIC_ID));
		c.close();

		db.beginTransaction();
		db.delete(TABLE_TOPICS_FOLLOWED, COLUMN_TOPIC_ID+"=?", new String[]{String.valueOf(id)});

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Rebuilds one TopicModel per row, newest first; the read-topics table has its own method with
	 * the same mapping.
	 */
	public List<TopicModel> retrievedRecentFollowedTopics()
	{
		List<TopicModel> topicList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_TOPICS_FOLLOWED, null);
		int count = c.getCount();
		Log.i("CURSOR", "Followed Topics count: " + count);

		for(int i=count-1; i >=0 ;i--)
		{
			c.moveToPosition(i);
			TopicModel model = new TopicModel();
			model.setId(c.getString(c.getColumnIndex(COLUMN_TOPIC_ID)));
			model.setTitle(c.getString(c.getColumnIndex(COLUMN_TOPIC_TITLE)));
			model.setImageUrl(c.getString(c.getColumnIndex(COLUMN_TOPIC_IMAGE)));
			model.setCategoryID(c.getString(c.getColumnIndex(COLUMN_TOPIC_CAT_ID)));
			model.setCategory(c.getString(c.getColumnIndex(COLUMN_TOPIC_CAT_NAME)));
			model.setTopicTypeID(c.getString(c.getColumnIndex(COLUMN_TOPIC_TYPE_ID)));
			model.setUserID(c.getString(c.getColumnIndex(COLUMN_TOPIC_USER_ID)));
			model.setFirstName(c.getString(c.getColumnIndex(COLUMN_TOPIC_FIRSTNAME)));
			model.setLastName(c.getString(c.getColumnIndex(COLUMN_TOPIC_LASTNAME)));
			model.setLikes(c.getInt(c.getColumnIndex(COLUMN_TOPIC_LIKES)));
			
			topicList.add(model);
		}

		c.close();
		
		return topicList;
	}
	
	/**
	 * Keeps the read list with the same dedupe, cap of three and re-insert as the followed list.
	 * It uses its own table, so reading a topic never changes what is followed.
	 */
	public void addToReadTopics(TopicModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		String query = "SELECT * FROM "+TABLE_TOPICS_READ;
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		boolean has = false;

		for(int i = 0, nItems = c.getCount(); i < nItems; i++)
		{
			c.moveToPosition(i);
			
			String id = c.getString(c.getColumnIndex(COLUMN_TOPIC_ID));
			
			// Skips stored rows whose ID is null; a null model ID never matches either, as
			// equalsIgnoreCase returns false for null.
			if(id != null && id.equalsIgnoreCase(model.getId()))
			{
				has = true;
				break;
			}
		}
		
		if(has)
			deleteSimilarReadTopics(model);

		c.close();
		
		// Recounted after the duplicate removal, so the eviction below only fires when the table
		// is still full.
		c = db.rawQuery(query, null);
		
		if(c.getCount() >= 3)
			deleteOldestReadTopics();

		c.close();
		
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_TOPIC_ID, model.getId());
		cv.put(COLUMN_TOPIC_TITLE, model.getTitle());
		cv.put(COLUMN_TOPIC_IMAGE, model.getImageUrl());
		cv.put(COLUMN_TOPIC_CAT_ID, model.getCategoryID());
		cv.put(COLUMN_TOPIC_CAT_NAME, model.getCategory());
		cv.put(COLUMN_TOPIC_TYPE_ID, model.getTopicTypeID());
		cv.put(COLUMN_TOPIC_USER_ID, model.getUserID());
		cv.put(COLUMN_TOPIC_FIRSTNAME, model.getFirstName());
		cv.put(COLUMN_TOPIC_LASTNAME, model.getLastName());
		cv.put(COLUMN_TOPIC_LIKES, model.getLikes());

		db.insert(TABLE_TOPICS_READ, null, cv);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes every read-topic row with this ID in any letter case, committing in its own
	 * transaction.
	 */
	public void deleteSimilarReadTopics(TopicModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		db.delete(TABLE_TOPICS_READ, COLUMN_TOPIC_ID+"=? COLLATE NOCASE", new String[]{String.valueOf(model.getId())});

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Evicts the first-scanned read topic and is only reached with three or more rows present.
	 */
	private void deleteOldestReadTopics()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_TOPICS_READ, null);
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex(COLUMN_TOPIC_ID));
		c.close();

		db.beginTransaction();
		db.delete(TABLE_TOPICS_READ, COLUMN_TOPIC_ID+"=?", new String[]{String.valueOf(id)});

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Same reverse walk as the followed list, so the most recently read topic comes first.
	 */
	public List<TopicModel> retrievedRecentReadTopics()
	{
		List<TopicModel> topicList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_TOPICS_READ, null);
		int count = c.getCount();
		Log.i("CURSOR", "Read Topics count: " + count);

		for(int i=count-1; i >=0 ;i--)
		{
			c.moveToPosition(i);
			TopicModel model = new TopicModel();
			model.setId(c.getString(c.getColumnIndex(COLUMN_TOPIC_ID)));
			model.setTitle(c.getString(c.getColumnIndex(COLUMN_TOPIC_TITLE)));
			model.setImageUrl(c.getString(c.getColumnIndex(COLUMN_TOPIC_IMAGE)));
			model.setCategoryID(c.getString(c.getColumnIndex(COLUMN_TOPIC_CAT_ID)));
			model.setCategory(c.getString(c.getColumnIndex(COLUMN_TOPIC_CAT_NAME)));
			model.setTopicTypeID(c.getString(c.getColumnIndex(COLUMN_TOPIC_TYPE_ID)));
			model.setUserID(c.getString(c.getColumnIndex(COLUMN_TOPIC_USER_ID)));
			model.setFirstName(c.getString(c.getColumnIndex(COLUMN_TOPIC_FIRSTNAME)));
			model.setLastName(c.getString(c.getColumnIndex(COLUMN_TOPIC_LASTNAME)));
			model.setLikes(c.getInt(c.getColumnIndex(COLUMN_TOPIC_LIKES)));
			
			topicList.add(model);
		}

		c.close();

		return topicList;
	}

	/**
	 * Runs the same steps for users, keyed on UserID. It drops any case-insensitive copy, evicts
	 * the first-scanned user if three remain, then inserts every profile field.
	 */
	public void addToFollowedUser(OtherUserModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		String query = "SELECT * FROM "+TABLE_USER;
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		boolean has = false;
		
		for(int i = 0, nItems = c.getCount(); i < nItems; i++)
		{
			c.moveToPosition(i);
			
			String id = c.getString(c.getColumnIndex(COLUMN_USER_ID));
			
			// A stored null user ID never matches.
			if(id != null && id.equalsIgnoreCase(model.getUserID()))
			{
				has = true;
				break;
			}
		}
		
		if(has)
			deleteSimilarUser(model);

		c.close();
		
		c = db.rawQuery(query, null);
		
		if(c.getCount() >= 3)
			deleteOldestUser();

		c.close();

		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_USER_ID, model.getUserID());
		cv.put(COLUMN_USER_FIRSTNAME, model.getFirstName());
		cv.put(COLUMN_USER_LASTNAME, model.getLastName());
		cv.put(COLUMN_USER_GLOBALID, model.getGlobalID());
		cv.put(COLUMN_USER_ORGANIZATIONID, model.getOrgID());
		cv.put(COLUMN_USER_JOBLOCATION, model.getJobLocation());
		cv.put(COLUMN_USER_COUNTRY, model.getCountry());
		cv.put(COLUMN_USER_PERSONAL_EMAIL, model.getPersonalEmail());
		cv.put(COLUMN_USER_MOTTO, model.getMotto());
		cv.put(COLUMN_USER_IMAGE, model.getImageURL());
		// Group is written as a number into the INT column and read back with getInt.
		cv.put(COLUMN_USER_GROUP, model.getGroup());

		db.insert(TABLE_USER, null, cv);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes every user row with this ID in any letter case, committing in its own transaction.
	 */
	public void deleteSimilarUser(OtherUserModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		db.delete(TABLE_USER, COLUMN_USER_ID+"=? COLLATE NOCASE", new String[]{String.valueOf(model.getUserID())});

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Removes every user row sharing the first-scanned ID. It relies on the caller having counted
	 * three or more rows.
	 */
	private void deleteOldestUser()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_USER, null);
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex(COLUMN_USER_ID));
		c.close();

		db.beginTransaction();
		db.delete(TABLE_USER, COLUMN_USER_ID+"=?", new String[]{String.valueOf(id)});

		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Builds one OtherUserModel per row from last row to first, giving the most recently added
	 * user first.
	 */
	public List<OtherUserModel> retrievedRecentFollowedUser()
	{
		List<OtherUserModel> userList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_USER, null);
		int count = c.getCount();
		Log.i("CURSOR", "User count: " + count);

		for(int i = count-1; i>= 0 ;i--)
		{
			c.moveToPosition(i);
			OtherUserModel model = new OtherUserModel();
			model.setUserID(c.getString(c.getColumnIndex(COLUMN_USER_ID)));
			model.setFirstName(c.getString(c.getColumnIndex(COLUMN_USER_FIRSTNAME)));
			model.setLastName(c.getString(c.getColumnIndex(COLUMN_USER_LASTNAME)));
			model.setGlobalID(c.getString(c.getColumnIndex(COLUMN_USER_GLOBALID)));
			model.setOrgID(c.getString(c.getColumnIndex(COLUMN_USER_ORGANIZATIONID)));
			model.setJobLocation(c.getString(c.getColumnIndex(COLUMN_USER_JOBLOCATION)));
			model.setCountry(c.getString(c.getColumnIndex(COLUMN_USER_COUNTRY)));
			model.setPersonalEmail(c.getString(c.getColumnIndex(COLUMN_USER_PERSONAL_EMAIL)));
			model.setMotto(c.getString(c.getColumnIndex(COLUMN_USER_MOTTO)));
			model.setImageURL(c.getString(c.getColumnIndex(COLUMN_USER_IMAGE)));
			model.setGroup(c.getInt(c.getColumnIndex(COLUMN_USER_GROUP)));
			userList.add(model);
		}

		c.close();
		
		return userList;
	}

	/**
	 * Unlike the other add methods, this needs no scan: the comment ID is the table key, so one
	 * delete by ID drops any earlier copy. The eviction then takes the smallest CommentID rather
	 * than the oldest insert, because the scan follows the rowid.
	 */
	public void addToCreatedComment(RecentCommentModel model)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// A row with the same CommentID is removed first, so the count below evicts no other row
		// for it and the insert cannot fail on the key.
		db.delete(TABLE_COMMENTS, COLUMN_COMMENT_COMMENTID+"=?", new String[]{String.valueOf(model.getCommentModel().getId())});
		// Counted after the delete, so re-adding a stored comment to a full table evicts nothing.
		String query = "SELECT * FROM "+TABLE_COMMENTS;
		Cursor c = db.rawQuery(query, null);

		if(c.getCount() >= 3)
			deleteOldestComment();

		c.close();

		db.beginTransaction();
		ContentValues cv = new ContentValues();
		// The model's ID is written into the key column, so the stored CommentID is the caller's,
		// not one that AUTOINCREMENT picks.
		cv.put(COLUMN_COMMENT_COMMENTID, model.getCommentModel().getId());
		cv.put(COLUMN_COMMENT_COMMENTERID, model.getCommentModel().getCommenterID());
		cv.put(COLUMN_COMMENT_FIRSTNAME, model.getCommentModel().getFirstName());
		cv.put(COLUMN_COMMENT_LASTNAME, model.getCommentModel().getLastName());
		cv.put(COLUMN_COMMENT_IMAGE, model.getCommentModel().getImageURL());
		cv.put(COLUMN_COMMENT_GROUP, model.getCommentModel().getGroup());
		cv.put(COLUMN_COMMENT_CREATEDAT, model.getCommentModel().getTime());
		cv.put(COLUMN_COMMENT_LIKES, model.getCommentModel().getLikes());
		cv.put(COLUMN_COMMENT_COMMENT, model.getCommentModel().getComment());
		cv.put(COLUMN_COMMENT_TOPICID, model.getTopicID());
		cv.put(COLUMN_COMMENT_TOPIC_TITLE, model.getTopicTitle());

		db.insert(TABLE_COMMENTS, null, cv);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Reads the integer key as text and binds it back. SQLite applies the column's integer
	 * affinity to the bound text, so the comparison still finds the row. Only called when three or
	 * more comments exist.
	 */
	private void deleteOldestComment()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_COMMENTS, null);
		c.moveToFirst();
		String id = c.getString(c.getColumnIndex(COLUMN_COMMENT_COMMENTID));
		c.close();

		db.beginTransaction();
		db.delete(TABLE_COMMENTS, COLUMN_COMMENT_COMMENTID+"=?", new String[]{String.valueOf(id)});

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Walks the rows from last to first. Since the comment table scans in CommentID order, this
	 * lists the highest ID first rather than the latest insert.
	 */
	public List<RecentCommentModel> retrievedRecentCreatedComment()
	{
		List<RecentCommentModel> commentList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_COMMENTS, null);
		int count = c.getCount();
		Log.i("CURSOR", "User count: " + count);

		for(int i = count-1; i>= 0 ;i--)
		{
			c.moveToPosition(i);
			RecentCommentModel model = new RecentCommentModel();
			CommentModel commentModel = new CommentModel();
			// The key comes back through getInt and is turned into a String for the model, so the
			// ID keeps its numeric text form.
			commentModel.setId(String.valueOf(c.getInt(c.getColumnIndex(COLUMN_COMMENT_COMMENTID))));
			commentModel.setCommenterID(c.getString(c.getColumnIndex(COLUMN_COMMENT_COMMENTERID)));
			commentModel.setFirstName(c.getString(c.getColumnIndex(COLUMN_COMMENT_FIRSTNAME)));
			commentModel.setLastName(c.getString(c.getColumnIndex(COLUMN_COMMENT_LASTNAME)));
			commentModel.setImageURL(c.getString(c.getColumnIndex(COLUMN_COMMENT_IMAGE)));
			commentModel.setGroup(c.getInt(c.getColumnIndex(COLUMN_COMMENT_GROUP)));
			commentModel.setTime(c.getString(c.getColumnIndex(COLUMN_COMMENT_CREATEDAT)));
			commentModel.setLikes(c.getInt(c.getColumnIndex(COLUMN_COMMENT_LIKES)));
			commentModel.setComment(c.getString(c.getColumnIndex(COLUMN_COMMENT_COMMENT)));
			model.setTopicID(c.getString(c.getColumnIndex(COLUMN_COMMENT_TOPICID)));
			model.setTopicTitle(c.getString(c.getColumnIndex(COLUMN_COMMENT_TOPIC_TITLE)));
			model.setCommentModel(commentModel);
			commentList.add(model);
		}

		c.close();

		return commentList;
	}
}
