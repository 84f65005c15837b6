/*
 * Applies incremental change data from the server to the local SQLite store of books, groups,
 * members, name cards and sent-card records. The sync entry points build a list of books and pass
 * it to dealChaYiDataOnBook. That method pages through MemberInfoManager results for each book and
 * hands each page's ObjectEntity to dealChaYiData. It also keeps a per-book timestamp in
 * Preferences, so the next request starts where the last fully successful one ended. dealChaYiData
 * writes every list inside one SqliteTools transaction callback and may also rewrite the home-page
 * book fields in Preferences.
 */
package com.talrivex.dongben.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talrivex.dongben.component.manager.MemberInfoManager;
import com.talrivex.dongben.db.SqliteTools;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.GroupManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.db.manager.NameCardManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Group;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.entity.Msg;
import com.talrivex.dongben.entity.NameCard;
import com.talrivex.dongben.entity.ObjectEntity;
import com.talrivex.dongben.preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理从服务器返回的差异数据
 */
public class ChaYiDataControl {
	/**
	 * Syncs every locally stored book, reordered so the book last shown on the home page is
	 * fetched before the rest; a null book list is treated as empty, so nothing is requested.
	 */
	public static void dealChaYiDataOnAllBook(Context context) {
		Preferences pre = new Preferences(context);
		// 上次首页显示的bookId
		String bookIdInPre = pre.getBookId();

		List<Book> list = BookManager.getInstance(context).getAllBook();

		if (list == null) {
			list = new ArrayList<Book>();
		}

		// 将上次显示记录放在列表第一个位置
		for (Book book : list) {
			// Only the first match is moved: with saved id B and books [A, B, C] the list becomes
			// [B, A, C]. The break right after is needed because going on with the for-each after
			// remove and add would make a fail-fast iterator, such as ArrayList's, throw
			// ConcurrentModificationException.
			if (book.getId().equals(bookIdInPre)) {
				if (list.remove(book)) {
					list.add(0, book);
				}
				break;
			}
		}

		dealChaYiDataOnBook(context, list);
	}

	/**
	 * Syncs one book by id; if the book is not in the local table, nothing is requested.
	 */
	public static void dealChaYiDataOnSingleBook(Context context, String bookid) {
		Book book = BookManager.getInstance(context).getBookById(bookid);
		if (book != null) {
			List<Book> list = new ArrayList<Book>();
			list.add(book);
			dealChaYiDataOnBook(context, list);
		}
	}

	/**
	 * 处理已获取的单本通讯录差异数据，并保存其时间戳
	 */
	public static void dealChaYiDataOnSingleBook(Context context, String bookid, ObjectEntity oe) {
		dealChaYiData(context, oe);
		new Preferences(context).setTimesPanOnSingleBook(bookid, oe.getTimesPan());
	}

	/**
	 * Fetches pages of 100 items per book. The first request for a book sends the saved timestamp
	 * as begin and "0" as interval. Each later page sends the timestamp returned by the previous
	 * page. The last timestamp received is saved only if every page of that book succeeded.
	 */
	private static void dealChaYiDataOnBook(final Context context, List<Book> list) {
		final Preferences preferences = new Preferences(context);
		final int pageSize = 100;
		String token = preferences.getToken();

		for (Book book : list) {
			int pageIndex = 0;
			final String bookId = book.getId();
			final String beginTimesPan = String.valueOf(preferences.getTimesPanOnSingleBook(bookId));
			String intervalTimesPan = "0";
			int pagesDataIsOK = 0;
			boolean success = false;

			// pagesDataIsOK starts at 0, so only page 0 is requested unless page 0 reports a
			// count. A failed page stops this book and moves on to the next one without saving its
			// timestamp.
			while (pageIndex <= pagesDataIsOK) {
				Msg msg = MemberInfoManager.get_contact_list_by_book_id(token, bookId, pageIndex, pageSize, beginTimesPan, intervalTimesPan);

				if (msg.isSuccess()) {
					//计算分页
					if (pageIndex == 0 && !TextUtils.isEmpty(msg.getResult())) {
						try {
							int totalNumOfItems = Integer.parseInt(msg.getResult());
							pagesDataIsOK = (int) Math.ceil((double) totalNumOfItems / pageSize);
						} catch (Exception e) {
						}
					}
					ObjectEntity oe = (ObjectEntity) msg.getData();
					// Carried into the next page request and, after the loop, saved as this book's
					// sync point.
					intervalTimesPan = String.valueOf(oe.getTimesPan());
					dealChaYiData(context, oe);
					pageIndex++;

					//通知刷新
					if (oe != null) {
						List<Group> groupList = oe.getGroupList();
						List<Member> memberList = oe.getMemberList();
						// Listeners are told to refresh only for pages that changed groups or
						// members; book and card changes alone send no broadcast.
						if ((groupList != null && groupList.size() > 0) || (memberList != null && memberList.size() > 0)) {
							Intent broad = new Intent("intent_filter_string_inform_to_refresh_after_get_cha_yi_data_by_loop");
							broad.putExtra("book_id", bookId);
							context.sendBroadcast(broad);
						}
					}

					success = true;
				} else {
					success = false;
					break;
				}
			}

			//保存从服务器获取的最后一次时间戳
			if (success) {
				// A parse failure is ignored, which keeps the previously saved timestamp.
				try {
					preferences.setTimesPanOnSingleBook(bookId, Long.parseLong(intervalTimesPan));
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Applies one batch in a fixed order: books, then groups, then members, then name cards, then
	 * sent-card records. Null or empty lists are skipped. All SQL runs on the database that
	 * SqliteTools.execTransaction hands to the listener.
	 */
	public static void dealChaYiData(final Context context, final ObjectEntity oe) {
		final BookManager mBookManager = BookManager.getInstance(context);
		final GroupManager mGroupManager = GroupManager.getInstance(context);
		final MemberManager mMemberManager = MemberManager.getInstance(context);
		final NameCardManager mNameCardManager = NameCardManager.getInstance(context);

		final List<Book> bookList = oe.getBookList();
		final List<Group> groupList = oe.getGroupList();
		final List<Member> memberList = oe.getMemberList();
		//名片相关数据
		final List<NameCard.NameCardItem> cardList = oe.getCardList();
		final List<NameCard.SendCardRecordItem> cardRecordList = oe.getCardRecordList();

		//新建book的order值
		final int initOrder = mBookManager.getMaxOrderIndex() + 1;

		SqliteTools.ITransactionListener iTranscation = new SqliteTools.ITransactionListener() {

			@Override
			public Object execSQL(SQLiteDatabase db) {
				// Books inserted in this batch get consecutive order values after the current
				// maximum: with a maximum of 4, two new books get 5 and 6; updated books keep
				// theirs.
				int maxOrder = initOrder;
				Preferences preferences = new Preferences(context);

				if (bookList != null && bookList.size() >= 1) {
					String bookId = "";
					for (int i = 0; i < bookList.size(); i++) {
						Book book = bookList.get(i);
						// A book whose deleted flag is anything other than "1" is removed together
						// with its groups and members; a book flagged "1" is inserted or updated.
						bookId = book.getId();
						// 如果是删除
						if (!book.getDeleted().equals("1")) {
							// 删除book
							String sql = mBookManager.getSqlForDeleteBook(bookId);
							String sql6 = mGroupManager.getSqlForDeleteGroupInBook(bookId);
							String sql7 = mMemberManager.getSqlForDeleteMemberInBook(bookId);

							// After these deletes, the book's timestamp is reset to 0, so a later
							// sync of the same id starts from the beginning.
							db.execSQL(sql);
							db.execSQL(sql6);
							db.execSQL(sql7);

							//重置增量同步时间戳
							preferences.setTimesPanOnSingleBook(bookId, 0L);

							//如果删除的book正好是首页显示的
							if (preferences.getBookId().equals(bookId)) {
								// Clears the home-page book, so a later kept book in this batch
								// can take its place.
								preferences.setBookId("");
								preferences.setBookName("");
								preferences.setBookState("");
								preferences.setIsmodify("");
								preferences.setBookImageUrl("");
								preferences.setBookIsSystem(false);
							}
						} else {
							// 如果本地首页显示的bookid为空，则以同步回来的第一个book为首页显示
							if (TextUtils.isEmpty(preferences.getBookId()) || preferences.getBookId().equals(bookId)) {
								// When no home book is set, the first kept book in the list
								// becomes it; when this book already is the home book, its stored
								// name, state, image and flags are refreshed.
								preferences.setBookId(bookId);
								preferences.setBookName(book.getName());
								preferences.setBookState(book.getIsState());
								preferences.setIsmodify(book.getIsModify());
								preferences.setBookImageUrl(book.getImgUrl());
								preferences.setBookIsSystem(book.isSystemCreate());
							}

							Cursor cursor = null;
							boolean isExit = false;
							try {
								String selSql = mBookManager.getSqlForSelectBook(bookId);
								cursor = db.rawQuery(selSql, null);
								// The select's first column is read as a count. No row, a count of
								// 0 or any exception leaves isExit false, and the book is then
								// inserted; groups, members, cards and records below use the same
								// check.
								if (cursor.moveToFirst()) {
									if (cursor.getInt(0) > 0) {
										isExit = true;
									} else {
										isExit = false;
									}
								} else {
									isExit = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}

							if (isExit) {
								// 修改book
								String sql1 = mBookManager.getSqlForUpdateBook(book);
								db.execSQL(sql1);
							} else {
								// 添加book
								book.setOrderNum(maxOrder);
								maxOrder++;
								String sql2 = mBookManager.getSqlForInsertBook(book);
								db.execSQL(sql2);
							}
						}
					}
				}
				if (groupList != null && groupList.size() >= 1) {
					for (int i = 0; i < groupList.size(); i++) {
						Group group = groupList.get(i);
						// Groups follow the same deleted-flag rule as books; removing a group also
						// removes the members stored under it in that book.
						if (!group.getDeleted().equals("1")) {
							// 删除group
							String sql3 = mGroupManager.getSqlForDeleteGroup(group.getBookId(), group.getId());
							// 删除group下的人
							String sql5 = mMemberManager.getSqlForDeleteMemberInGroup(group.getBookId(), group.getId());
							db.execSQL(sql3);
							db.execSQL(sql5);
						} else {
							Cursor cursor = null;
							boolean isExit = false;
							try {
								String selSql = mGroupManager.getSqlForSelectGroup(group.getBookId(), group.getId());
								cursor = db.rawQuery(selSql, null);
								if (cursor.moveToFirst()) {
									if (cursor.getInt(0) > 0) {
										isExit = true;
									} else {
										isExit = false;
									}
								} else {
									isExit = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}

							if (isExit) {
								// 修改group
								String sql3 = mGroupManager.getSqlForUpdateGroup(group);
								db.execSQL(sql3);
							} else {
								// 添加group
								String sql4 = mGroupManager.getSqlForInsertGroup(group);
								db.execSQL(sql4);
							}
						}
					}
				}
				if (memberList != null && memberList.size() >= 1) {
					for (int i = 0; i < memberList.size(); i++) {
						Member member = memberList.get(i);
						// Members follow the same deleted-flag rule, keyed by book id and relation
						// id.
						if (!member.getDeleted().equals("1")) {
							// 删除member
							String sql8 = mMemberManager.getSqlForDeleteMember(member.getBookId(), member.getRelationId());
							db.execSQL(sql8);
						} else {
							Cursor cursor = null;
							boolean isExit = false;
							try {
								String selSql = mMemberManager.getSqlForSelectMember(member.getBookId(), member.getRelationId());
								cursor = db.rawQuery(selSql, null);
								if (cursor.moveToFirst()) {
									if (cursor.getInt(0) > 0) {
										isExit = true;
									} else {
										isExit = false;
									}
								} else {
									isExit = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}

							// An existing member is replaced by a delete followed by an insert
							// rather than updated in place.
							if (isExit) {
								// 删除member
								String sql8 = mMemberManager.getSqlForDeleteMember(member.getBookId(), member.getRelationId());
								db.execSQL(sql8);
								// 添加member
								String sql9 = mMemberManager.getSqlForInsertMember(member);
								db.execSQL(sql9);
							} else {
								// 添加member
								String sql9 = mMemberManager.getSqlForInsertMember(member);
								db.execSQL(sql9);
							}
						}
					}
				}
				//处理名片信息
				if (cardList != null && cardList.size() >= 1) {
					for (int i = 0; i < cardList.size(); i++) {
						NameCard.NameCardItem card = cardList.get(i);
						// Cards use a different test: status "1" deletes the card, and any other
						// status inserts or updates it by card id.
						if (card.status.equals("1")) {
							// 删除名片
							String sql10 = mNameCardManager.getSqlForDeleteCard(card.id);
							db.execSQL(sql10);
						} else {
							Cursor cursor = null;
							boolean isExit = false;
							try {
								String selSql = mNameCardManager.getSqlForSelectCard(card.id);
								cursor = db.rawQuery(selSql, null);
								if (cursor.moveToFirst()) {
									if (cursor.getInt(0) > 0) {
										isExit = true;
									} else {
										isExit = false;
									}
								} else {
									isExit = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}

							if (isExit) {
								// 修改名片
								String sql11 = mNameCardManager.getSqlForUpdateCard(card);
								db.execSQL(sql11);
							} else {
								// 添加名片
								String sql12 = mNameCardManager.getSqlForInsertCard(card);
								db.execSQL(sql12);
							}
						}
					}
				}
				//处理发送名片信息
				if (cardRecordList != null && cardRecordList.size() >= 1) {
					for (int i = 0; i < cardRecordList.size(); i++) {
						NameCard.SendCardRecordItem cardRecord = cardRecordList.get(i);
						// Sent-card records follow the card rule, keyed by record id.
						if (cardRecord.status.equals("1")) {
							// 删除发送名片记录
							String sql13 = mNameCardManager.getSqlForDeleteCardRecord(cardRecord.id);
							db.execSQL(sql13);
						} else {
							Cursor cursor = null;
							boolean isExit = false;
							try {
								String selSql = mNameCardManager.getSqlForSelectCardRecord(cardRecord.id);
								cursor = db.rawQuery(selSql, null);
								if (cursor.moveToFirst()) {
									if (cursor.getInt(0) > 0) {
										isExit = true;
									} else {
										isExit = false;
									}
								} else {
									isExit = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}

							if (isExit) {
								// 修改发送名片记录
								String sql14 = mNameCardManager.getSqlForUpdateCardRecord(cardRecord);
								db.execSQL(sql14);
							} else {
								// 添加发送名片记录
								String sql15 = mNameCardManager.getSqlForInsertCardRecord(cardRecord);
								db.execSQL(sql15);
							}
						}
					}
				}
				return null;
			}
		};

		SqliteTools.getInstance(context).execTransaction(iTranscation);
	}

	/**
	 * 保存名片时间戳并处理名片服务器发来的差异数据
	 */
	public static void dealChaYiDataOnNameCard(Context context, ObjectEntity oe) {
		// A zero timestamp is not stored, so the saved card sync point stays as it was; the
		// timestamp is saved before the data is applied.
		long timespan = oe.getTimesPan();
		if (timespan != 0) {
			Preferences pre = new Preferences(context);
			pre.setTimesPanOnCard(timespan);
		}

		dealChaYiData(context, oe);
	}
}
