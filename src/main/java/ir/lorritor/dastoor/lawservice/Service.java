/*
 * Provides the app's law data from one SQLite database: a lazily created singleton opens the file
 * through the inner ORMLite helper and answers queries about laws, topics, content blocks,
 * footnotes, authorities and categories, and stores favorites and annotations. Every method gets
 * its DAO from the single helper created in the private constructor, so the configured data folder
 * must be available before the first getInstance call. In the query methods, SQLException is
 * printed and replaced by an empty list, empty iterator, null, zero, false or empty string. The
 * approval-year range is cached in two fields after its first successful lookup. Content text is
 * transformed by a repeating-key XOR in encryptDecrypt, which encryptDB applies row by row to the
 * whole content table.
 */
package ir.lorritor.dastoor.lawservice;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import ir.lorritor.dastoor.app.Configuration;
import ir.lorritor.dastoor.app.DialogUtils;
import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.lawservice.model.Category;
import ir.lorritor.dastoor.lawservice.model.Footnote;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.lawservice.model.LawTopic;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.lawservice.model.Topic;
import ir.lorritor.dastoor.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.app.GardaVanApplication;
import org.gardavan.util.TextUtils;

public class Service implements IService {

    /**
     * File name of the database inside the configured data folder; getDatabasePath joins the two
     * and the helper opens that exact path.
     */
    public static final String DATABASE_NAME = "db.jpg";
    /**
     * Passed to the helper; when the file on disk carries a lower version, onUpgrade runs before
     * the first query.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Created on the first getInstance call and reused afterwards; the synchronized getter keeps
     * two threads from building two helpers.
     */
    private static Service singletonInstance = null;
    private OrmLiteSqliteOpenHelper mDataBaseHelper;
    /**
     * Built on demand by getSearcher; stays null if construction throws, so the next call tries
     * again.
     */
    private SearchService searchService;
    /**
     * Together with maxApprovalYear, a cache for getApprovalYearRange; zero means not loaded yet.
     */
    private int minApprovalYear;
    private int maxApprovalYear;

    /**
     * The database path is resolved here, once, so later changes to the data folder do not move an
     * open instance.
     */
    private Service() {
        super();
        mDataBaseHelper = new LawDataBaseHelper(GardaVanApplication.getContext());
    }

    synchronized public static IService getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new Service();
        }
        return singletonInstance;
    }

    /**
     * Visits every id from the smallest to the largest LawContent id and replaces each content
     * with its encryptDecrypt form, writing it back at once. Because XOR with the same key undoes
     * itself, a second full run restores the first state. An id with no row or no content raises a
     * warning dialog and is skipped. Every 100th processed id shows a progress toast, e.g. ids 1
     * to 250 give toasts at 100 and 200. All UI work is posted with runOnUiThread, so the loop can
     * run off the main thread.
     */
    @Override
    public void encryptDB(Activity activity) {
        try {
            Dao<LawContent, Integer> lcDao = mDataBaseHelper.getDao(LawContent.class);
            final QueryBuilder<LawContent, Integer> qb = lcDao.queryBuilder();
            int min = qb.orderBy("id", true).queryForFirst().getId();
            // Order clauses accumulate in a builder, so without the reset the second query would
            // sort by id ascending first and return the minimum again.
            qb.reset();
            int max = qb.orderBy("id", false).queryForFirst().getId();
            for (int i = min; i <= max; i++) {
                LawContent lc = lcDao.queryForId(i);
                if (lc != null && lc.getContent() != null) {
                    String content = lc.getContent();
                    lc.setContent(encryptDecrypt(content));
                    lcDao.update(lc);
                    // A final copy of the counter is needed because the anonymous Runnable can
                    // only capture final locals.
                    final int finalI = i;
                    if (i % 100 == 0)
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.makeShortToast(activity, String.valueOf(finalI)).show();
                            }
                        });
                } else {
                    final int finalI = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.createWarningDialog(activity, String.format("Problem on id: %d", finalI)).show();
                        }
                    });
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.createNotifyDialog(activity, "Finished!").show();
                }
            });
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent first calls build only one SearchService; may return null when
     * construction failed.
     */
    synchronized public
    @Override
    ISearcher getSearcher() {
        if (searchService == null) {
            try {
                searchService = new SearchService();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return searchService;
    }

    /**
     * Full path of the database file, used by LawDataBaseHelper as the name to open.
     */
    public static String getDatabasePath() {
        return Configuration.getInstance().getDataFolder() + File.separator + DATABASE_NAME;
    }

    @Override
    public List<Topic> getLawTopics(Law law) {
        return getTopics(law, null);
    }

    @Override
    public List<Topic> getTopicList(LawType type) {
        return getTopics(null, type);
    }

    /**
     * Builds a Law query restricted by id and/or type, joins it through LawTopic to Topic, and
     * returns the distinct topics linked to the matching laws. Callers pass exactly one of the two
     * arguments, so one condition is added.
     */
    private List<Topic> getTopics(Law law, LawType type) {
        List<Topic> result;
        try {
            Dao<Law, Integer> lawDao = mDataBaseHelper.getDao(Law.class);
            Dao<Topic, Integer> topicDao = mDataBaseHelper.getDao(Topic.class);
            Dao<LawTopic, Integer> lawTopicDao = mDataBaseHelper.getDao(LawTopic.class);
            QueryBuilder<Law, Integer> lawQuery = lawDao.queryBuilder();
            Where<Law, Integer> where = lawQuery.where();
            // Tells whether a clause is already present, because and() in ORMLite must sit between
            // two clauses.
            boolean isFirst = true;
            if (law != null) {
                where.eq("id", law.getId());
                isFirst = false;
            }
            if (type != null) {
                if (!isFirst)
                    where.and();
                where.eq("type", type);
            }

            // Join chain: LawTopic rows whose law passes lawQuery, then Topic rows linked to
            // those; distinct removes a topic repeated for several laws.
            QueryBuilder<LawTopic, Integer> lawTopicQuery = lawTopicDao.queryBuilder().join(lawQuery);
            QueryBuilder<Topic, Integer> topicQuery = topicDao.queryBuilder().join(lawTopicQuery).distinct();
            result = topicQuery.query();
        } catch (SQLException e) {
            e.printStackTrace();
            // On a database failure callers get an empty, modifiable list instead of an exception.
            result = new ArrayList<Topic>();
        }
        return result;
    }

    @Override
    public List<LawType> getLawTypes() {
        // The list is fixed-size and backed by the enum values array, so add or remove on it
        // throws.
        return Arrays.asList(LawType.values());
    }

    @Override
    public List<Law> getLawsList(LawType type, LawFilter filter, Order order) {
        return findInLawsList(type, filter, order, null);
    }

    /**
     * Queries laws with optional type, authority and year limits in SQL, sorts them by the chosen
     * order, then keeps in memory only those whose title contains text. With an empty or null text
     * the SQL result is returned unchanged.
     */
    @Override
    public List<Law> findInLawsList(LawType type, LawFilter filter, Order order, String text) {
        List<Law> result = null;
        try {
            Dao<Law, Integer> lawDao = mDataBaseHelper.getDao(Law.class);
            QueryBuilder<Law, Integer> qb = lawDao.queryBuilder();
            // The where clause is opened only when a condition may be added, since conditions are
            // appended to it one by one.
            if (type != null || (filter != null && filter.isRestricted())) {
                Where<Law, Integer> where = qb.where();
                // Same role as isFirst in getTopics; the last year branch does not reset it
                // because no clause follows.
                boolean emptyWhereClause = true;
                if (type != null) {
                    emptyWhereClause = false;
                    where.eq("type", type);
                }
                if (filter != null) {
                    List<ApprovalAuthority> authorities = filter.getApprovalAuthorities();
                    if (authorities != null && authorities.size() > 0) {
                        if (!emptyWhereClause)
                            where.and();
                        where.in("approval_authority_id", authorities);
                        emptyWhereClause = false;
                    }

                    // A year of zero or below means no limit. Example: type set, after 1990,
                    // before 2000 gives type = ? AND approval_year >= 1990 AND approval_year <=
                    // 2000.
                    int year = filter.getApprovalYearAfter();
                    if (year > 0) {
                        if (!emptyWhereClause)
                            where.and();
                        where.ge("approval_year", year);
                        emptyWhereClause = false;
                    }

                    year = filter.getApprovalYearBefore();
                    if (year > 0) {
                        if (!emptyWhereClause)
                            where.and();
                        where.le("approval_year", year);
                    }
                }
            }
            // A null order and DefaultRank both sort by id ascending.
            if (order == null || order == Order.DefaultRank) {
                qb.orderBy("id", true);
            } else {
                switch (order) {
                    case Old2New:
                        qb.orderBy("approval_date", true);
                        break;
                    case New2Old:
                        qb.orderBy("approval_date", false);
                        break;
                    case VisitCount:
                        qb.orderBy("visit_count", false).orderBy("id", true);  // second criteria for unique rank result between iteration
                        break;
                }
            }
            // The title filter below runs after the query, so the SQL order is kept in the
            // filtered list.
            result = qb.query();
            if (StringUtils.isEmpty(text))
                return result;


            // The capacity of 200 is only an initial sizing hint; the list grows as needed.
            List<Law> newResult = new ArrayList<Law>(200);
            for (Law law : result) {
                // findString searches the title from position 0; a pair whose second value exceeds
                // the first, e.g. (3, 7), counts as a match.
                Pair<Integer, Integer> found = TextUtils.findString(law.getTitle(), text, 0);
                if (found.second > found.first) {  // text found
                    newResult.add(law);
                }
            }
            return newResult;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Result is still null only when the exception came before qb.query returned.
        if (result == null)
            result = new ArrayList<Law>();
        return result;
    }

    @Override
    public List<Law> getLawsList(int topicId, LawType type, LawFilter filter, Order order) {
        return findInLawsList(topicId, type, filter, order, null);
    }

    /**
     * Same filtering, ordering and title matching as the four-argument version, but the laws are
     * first limited to those linked through LawTopic to the topic with topicId. The conditions are
     * added to the Law builder, which join returns, so they combine with the join.
     */
    @Override
    public List<Law> findInLawsList(int topicId, LawType type, LawFilter filter, Order order, String text) {
        List<Law> result;
        try {
            Dao<Law, Integer> lawDao = mDataBaseHelper.getDao(Law.class);
            Dao<Topic, Integer> topicDao = mDataBaseHelper.getDao(Topic.class);
            Dao<LawTopic, Integer> lawTopicDao = mDataBaseHelper.getDao(LawTopic.class);

            QueryBuilder<Law, Integer> lawQb = lawDao.queryBuilder();
            QueryBuilder<Topic, Integer> topicQb = topicDao.queryBuilder();
            QueryBuilder<LawTopic, Integer> lawTopicQb = lawTopicDao.queryBuilder();
            // The topic condition is set on the Topic builder before joining, so it is applied
            // through the nested join.
            topicQb.where().eq("id", topicId);
            QueryBuilder<Law, Integer> qb = lawQb.join(lawTopicQb.join(topicQb));

            if ((filter != null && filter.isRestricted()) || type != null) {
                Where<Law, Integer> where = qb.where();
                boolean emptyWhereClause = true;
                if (type != null) {
                    emptyWhereClause = false;
                    where.eq("type", type);
                }
                if (filter != null) {
                    List<ApprovalAuthority> authorities = filter.getApprovalAuthorities();
                    if (authorities != null && authorities.size() > 0) {
                        if (!emptyWhereClause)
                            where.and();
                        where.in("approval_authority_id", authorities);
                        emptyWhereClause = false;
                    }

                    int year = filter.getApprovalYearAfter();
                    if (year > 0) {
                        if (!emptyWhereClause)
                            where.and();
                        where.ge("approval_year", year);
                        emptyWhereClause = false;
                    }

                    year = filter.getApprovalYearBefore();
                    if (year > 0) {
                        if (!emptyWhereClause)
                            where.and();
                        where.le("approval_year", year);
                    }
                }
            }
            if (order == null || order == Order.DefaultRank) {
                qb.orderBy("id", true);
            } else {
                switch (order) {
                    case Old2New:
                        qb.orderBy("approval_date", true);
                        break;
                    case New2Old:
                        qb.orderBy("approval_date", false);
                        break;
                    case VisitCount:
                        qb.orderBy("visit_count", false).orderBy("id", true);  // second criteria for unique rank result between iteration
                        break;
                }
            }
            result = qb.query();

            if (StringUtils.isEmpty(text))
                return result;

            List<Law> newResult = new ArrayList<Law>(200);
            for (Law law : result) {
                Pair<Integer, Integer> found = TextUtils.findString(law.getTitle(), text, 0);
                if (found.second > found.first) {  // text found
                    newResult.add(law);
                }
            }
            return newResult;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an exception, since both successful paths return inside the try.
        result = new ArrayList<Law>();
        return result;
    }

    @Override
    public Law getLawById(int lawId) {
        Law law = null;
        try {
            Dao<Law, Integer> lawDao = mDataBaseHelper.getDao(Law.class);
            law = lawDao.queryForId(lawId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return law;
    }

    @Override
    public Iterator<LawContent> getLawContentIterator(int lawId) {
        List<LawContent> empty = new ArrayList<LawContent>();
        try {
            Law law = getLawById(lawId);
            if (law != null) {
                Dao<LawContent, Integer> dao = mDataBaseHelper.getDao(LawContent.class);
                QueryBuilder<LawContent, Integer> qb = dao.queryBuilder();
                qb.where().eq("law_id", law);
                qb.orderBy("id", true);
                return dao.iterator(qb.prepare());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return empty.iterator();
    }

    @Override
    public LawContent getLawContentById(int id) {
        LawContent lawContent = null;
        try {
            Dao<LawContent, Integer> lawContentDao = mDataBaseHelper.getDao(LawContent.class);
            lawContent = lawContentDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lawContent;
    }

    @Override
    public List<Integer> getBlockList(int lawId) {
        List<Integer> result;
        try {
            Dao<LawContent, Integer> dao = mDataBaseHelper.getDao(LawContent.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw("SELECT DISTINCT block_number FROM law_content where law_id = " + String.valueOf(lawId) + " group by block_number order by block_number");
            result = new ArrayList<Integer>(20);
            for (String[] resultArray : rawResults) {
                result.add(Integer.parseInt(resultArray[0]));
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    @Override
    public int getMinLawBlockNumber(int lawId) {
        int result = 0;
        try {
            Dao<LawContent, Integer> dao = mDataBaseHelper.getDao(LawContent.class);
            result = (int) dao.queryRawValue("select min(block_number) from law_content where law_id = ?", String.valueOf(lawId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getMaxLawBlockNumber(int lawId) {
        int result = 0;
        try {
            Dao<LawContent, Integer> dao = mDataBaseHelper.getDao(LawContent.class);
            result = (int) dao.queryRawValue("select max(block_number) from law_content where law_id = ?", String.valueOf(lawId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Iterator<LawContent> getLawContents(int lawId, int blockNumber) {
        List<LawContent> empty = new ArrayList<LawContent>();
        try {
            Law law = getLawById(lawId);
            if (law != null) {
                Dao<LawContent, Integer> dao = mDataBaseHelper.getDao(LawContent.class);
                QueryBuilder<LawContent, Integer> qb = dao.queryBuilder();
                qb.where().eq("law_id", law).and().eq("block_number", blockNumber);
                return dao.iterator(qb.prepare());  // select LawContents where law_id = lawId and block_number = blockNumber
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return empty.iterator();
    }

    @Override
    public LawContent getFirstLawContent(int lawId, int blockNumber) {
        LawContent firstLawContent = null;
        try {
            Law law = getLawById(lawId);
            if (law != null) {
                Dao<LawContent, Integer> dao = mDataBaseHelper.getDao(LawContent.class);
                QueryBuilder<LawContent, Integer> qb = dao.queryBuilder();
                qb.orderBy("id", true);
                qb.where().eq("law_id", law).and().eq("block_number", blockNumber);
                firstLawContent = qb.queryForFirst();  // first LawContent where law_id = lawId and block_number = blockNumber
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return firstLawContent;
    }

    @Override
    public LawContent getLastReadLaw() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public List<LawContent> getLawTree(int lawId) {
        List<LawContent> tree = new ArrayList<LawContent>();
        Law law = getLawById(lawId);
        try {
            if (law != null) {
                Dao<LawContent, Integer> dao = mDataBaseHelper.getDao(LawContent.class);
                QueryBuilder<LawContent, Integer> qb = dao.queryBuilder();
                qb.where().eq("law_id", law).and().isNull("parent");
                tree = qb.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tree;
    }

    @Override
    public List<Category> getAllCategories() {
        try {
            return mDataBaseHelper.getDao(Category.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<Category>();
        }
    }

    @Override
    public List<ApprovalAuthority> getAllApprovalAuthority() {
        try {
            return mDataBaseHelper.getDao(ApprovalAuthority.class).queryBuilder().orderBy("order", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<ApprovalAuthority>();
        }
    }

    @Override
    public Pair<Integer, Integer> getApprovalYearRange() {
        if (minApprovalYear <= 0 || maxApprovalYear <= 0) {
            try {
                Dao<Law, Integer> lawDao = mDataBaseHelper.getDao(Law.class);
                minApprovalYear = (int) lawDao.queryRawValue("select min(approval_year) from law where typeof(approval_year)='integer'");
                maxApprovalYear = (int) lawDao.queryRawValue("select max(approval_year) from law where typeof(approval_year)='integer'");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return new Pair<Integer, Integer>(minApprovalYear, maxApprovalYear);
    }

    @Override
    public String getFootnoteText(int footNoteId) {
        try {
            Dao<Footnote, Integer> dao = mDataBaseHelper.getDao(Footnote.class);
            Footnote footnote = dao.queryForId(footNoteId);
            return footnote.getPureText();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void addToFavorite(LawContent lawContent) {
        if (lawContent != null && !isInFavorite(lawContent)) { // do not duplicate
            try {
                mDataBaseHelper.getDao(Favorite.class).create(new Favorite(lawContent));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeFavorite(LawContent lawContent) {
        if (lawContent != null) {
            try {
                DeleteBuilder<Favorite, Integer> deleteBuilder = mDataBaseHelper.<Dao<Favorite, Integer>, Favorite>getDao(Favorite.class).deleteBuilder();
                deleteBuilder.where().eq("law_content_id", lawContent);
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isInFavorite(LawContent lawContent) {
        if (lawContent != null) {
            try {
                return mDataBaseHelper.getDao(Favorite.class).queryBuilder().where().eq("law_content_id", lawContent).countOf() > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean isInFavorite(List<LawContent> lawContent) {
        if (lawContent != null && lawContent.size() > 0) {
            try {
                return mDataBaseHelper.getDao(Favorite.class).queryBuilder().where().in("law_content_id", lawContent).countOf() == lawContent.size();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean isInFavorite(Law law) {
        if (law != null) {
            try {
                return mDataBaseHelper.getDao(Favorite.class).queryBuilder().where().eq("law_id", law).countOf() > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public List<Favorite> getFavorites() {
        try {
            // The lists group rows under law headers, so the rows of a law must be adjacent.
            return mDataBaseHelper.getDao(Favorite.class).queryBuilder().orderBy(Favorite.PROPERTY_LAW, true)
                    .orderBy(Favorite.PROPERTY_LAW_CONTENT, true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Favorite>();
    }

    @Override
    public void addAnnotation(Annotate annotate) {
        if (annotate != null) {
            Dao<Annotate, Integer> dao = null;
            try {
                dao = mDataBaseHelper.getDao(Annotate.class);
                if (!annotate.getAnnotate().isEmpty())
                    dao.createOrUpdate(annotate);
                else
                    dao.delete(annotate);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeAnnotation(LawContent lawContent) {
        if (lawContent != null) {
            try {
                DeleteBuilder<Annotate, Integer> deleteBuilder = mDataBaseHelper.<Dao<Annotate, Integer>, Annotate>getDao(Annotate.class).deleteBuilder();
                deleteBuilder.where().eq("law_content_id", lawContent);
                deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isInAnnotates(LawContent lawContent) {
        if (lawContent != null) {
            try {
                return mDataBaseHelper.getDao(Annotate.class).queryBuilder().where().eq("law_content_id", lawContent).countOf() > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public Annotate getAnnotate(LawContent lawContent) {
        if (lawContent != null) {
            try {
                return mDataBaseHelper.getDao(Annotate.class).queryBuilder().where().eq("law_content_id", lawContent).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public List<Annotate> getAnnotates() {
        try {
            // The lists group rows under law headers, so the rows of a law must be adjacent.
            return mDataBaseHelper.getDao(Annotate.class).queryBuilder().orderBy(Annotate.PROPERTY_LAW, true)
                    .orderBy(Annotate.PROPERTY_LAW_CONTENT, true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Annotate>();
    }

    @Override
    public void incrementVisitCount(int lawId) {
        try {
            Dao<Law, Integer> dao = mDataBaseHelper.getDao(Law.class);
            Law law = dao.queryForId(lawId);
            if (law != null) {
                law.incrementVisitCount();
                law.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteAnnotation(Annotate annotation) {
        try {
            if (annotation != null) {
                mDataBaseHelper.getDao(Annotate.class).delete(annotation);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String encryptDecrypt(String input) {
        final String key = "<ENCRYPTION_KEY>";

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            //Encrypt each byte using XOR
            char c = (char) (input.charAt(i) ^ key.charAt(i % key.length()));

            //Add encrypted byte to string
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Opens the database at getDatabasePath instead of the app's default database directory; as an
     * inner class it is created by the Service constructor.
     */
    public class LawDataBaseHelper extends OrmLiteSqliteOpenHelper {

        public LawDataBaseHelper(Context context) {
            super(context, getDatabasePath(), null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                Log.i(LawDataBaseHelper.class.getName(), "onCreate");
                TableUtils.createTableIfNotExists(connectionSource, Category.class);
                TableUtils.createTableIfNotExists(connectionSource, ApprovalAuthority.class);
                TableUtils.createTableIfNotExists(connectionSource, Law.class);
                TableUtils.createTableIfNotExists(connectionSource, LawContent.class);
                TableUtils.createTableIfNotExists(connectionSource, Topic.class);
                TableUtils.createTableIfNotExists(connectionSource, Footnote.class);
                TableUtils.createTableIfNotExists(connectionSource, Favorite.class);
                TableUtils.createTableIfNotExists(connectionSource, Annotate.class);
            } catch (SQLException e) {
                Log.e(LawDataBaseHelper.class.getName(), "Can't create database", e);
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                Log.i(LawDataBaseHelper.class.getName(), "onUpgrade");
                TableUtils.dropTable(connectionSource, Favorite.class, true);
                onCreate(sqLiteDatabase, connectionSource);
            } catch (SQLException e) {
                Log.e(LawDataBaseHelper.class.getName(), "Can't drop databases", e);
                throw new RuntimeException(e);
            }
        }

    }

}
