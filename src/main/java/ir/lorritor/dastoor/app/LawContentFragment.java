/*
 * Shows the contents of a law as a list of expandable rows, bound from a LawContentProvider that
 * comes either from the fragment arguments or from setContentProvider, with a quick-return header
 * above the list showing the law title and subtitle. Row text comes from getContent, which parses
 * the provider's markup with LawContentParser and then lets an optional Spanner mark it;
 * hyperlinks inside rows open footnotes or other screens. A long click switches the list into
 * multiple choice and starts an action mode whose menu copies, shares, annotates, or adds and
 * removes favorites for the checked rows; ending the action mode returns the list to no choice.
 * List positions count one header pad view, so every provider lookup first subtracts
 * getHeaderViewsCount. The adapter exists from construction, but listView and the title views are
 * only set in onCreateView, so methods that touch them need the view to be created first.
 */
package ir.lorritor.dastoor.app;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerex.quickreturn.library.QuickReturnContainer;

import de.greenrobot.event.EventBus;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.content.FullLawContentProvider;
import ir.lorritor.dastoor.content.LawContentProvider;
import ir.lorritor.dastoor.content.Spanner;
import ir.lorritor.dastoor.lawservice.Annotate;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.AnnotateView;
import ir.lorritor.dastoor.view.ExpandableListAdapter;
import ir.lorritor.dastoor.view.ExpandableListView;
import ir.lorritor.dastoor.view.LawContentView;
import ir.lorritor.dastoor.view.LinkableTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.app.GardaVanApplication;
import org.gardavan.content.Intents;
import org.gardavan.util.TextUtils;

public class LawContentFragment extends Fragment {

  /**
   * Argument key holding the name of an ExpandableListAdapter.ViewType constant; a missing or
   * unknown name leaves the EXPANDABLE default.
   */
  public static final String PARAM_VIEW_TYPE = "view_type";
  public static final String PARAM_SHOW_BLOCK_LAW_TITLE = "show_block_law_title";
  /**
   * URI schemes handled by mHyperLinkClickListener: footnote shows a dialog, link opens a
   * relations screen for comma separated ids, law_id opens a single law content.
   */
  private static final String SCHEME_FOOTNOTE = "footnote";
  private static final String SCHEME_LINK = "link";
  private static final String SCHEME_LAW = "law_id";
  /**
   * Returned by the adapter's getItem while no provider is set, so callers still get an iterator
   * rather than null.
   */
  private static final Iterator<LawContent> mEmptyIterator = Collections.<LawContent>emptyList().iterator();

  private ExpandableListView listView;
  private LawContentProvider contentProvider;
  /**
   * When true, every bound row shows the title of the law that its first content belongs to, as a
   * heading.
   */
  private boolean showBlockLawTitle = false;
  private QuickReturnContainer quickReturnContainer;
  private Spanner mSpanner;
  private TextView lawTitle;
  private TextView lawSubtitle;
  /**
   * A long click enters multiple choice only while this is true.
   */
  private boolean multiSelectEnabled = true;
  /**
   * Read from the disable_longClick argument; it also decides whether the long-click listener is
   * registered, and it is passed to each row's bookmark call.
   */
  boolean disableLongClick = false;
  /**
   * Set to true by the posted retry in goToLawContent and cleared by the public goToLawContent.
   */
  private boolean hasPendingSmoothScroll;
  private Handler mHandler;

  /**
   * Sets only disable_longClick; onCreateView also reads law_id, law_content_id, view_type and
   * show_block_law_title from the same bundle, and this factory sets none of them.
   */
  public static LawContentFragment newInstance(boolean disableLongClick) {
    LawContentFragment f = new LawContentFragment();
    // Supply parameters as an argument.
    Bundle args = new Bundle();
    args.putBoolean("disable_longClick", disableLongClick);
    f.setArguments(args);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();

    ExpandableListAdapter.ViewType type = ExpandableListAdapter.ViewType.EXPANDABLE;
    // valueOf throws for a null or unknown name, and a null bundle throws here too; each case is
    // caught and the EXPANDABLE default is kept.
    try {
      type = ExpandableListAdapter.ViewType.valueOf(args.getString(PARAM_VIEW_TYPE));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      this.showBlockLawTitle = args.getBoolean(PARAM_SHOW_BLOCK_LAW_TITLE, false);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if(args != null) {
      int lawId = args.getInt("law_id", -1);
      // -1 is the absent marker. setContentProvider runs here before the title views exist, so its
      // updateLawTitle call does nothing; the call at the end of this method fills the title.
      if(lawId != -1) {
        FullLawContentProvider provider = new FullLawContentProvider();
        provider.setLaw(lawId);
        setContentProvider(provider);
      }
    }

    View v = inflater.inflate(R.layout.law_content_fragment, container, false);
    quickReturnContainer = (QuickReturnContainer) v.findViewById(R.id.law_content_quick_return_container);
    listView = (ExpandableListView) v.findViewById(R.id.law_content_view);
    LinearLayout quickReturnView = (LinearLayout) v.findViewById(R.id.quick_return_layout);
    lawTitle = (TextView) v.findViewById(R.id.law_title);
    lawSubtitle = (TextView) v.findViewById(R.id.law_sub_title);

    UiUtils.setTypeface(lawTitle, UiUtils.FontType.DEFAULT);
    UiUtils.setTypeface(lawSubtitle, UiUtils.FontType.DEFAULT);

    // An empty, non-selectable header serves as the quick-return offset view, so the first row
    // starts below the floating title header; it also shifts every list position one above its
    // adapter position.
    final FrameLayout pad = new FrameLayout(listView.getContext());
    listView.addHeaderView(pad, null, false);
    quickReturnContainer.setOffsetView(pad);
    quickReturnContainer.setObservedView(listView);
    quickReturnContainer.attachHeaderView(quickReturnView, true, false, false);
    quickReturnContainer.setupView();

    quickReturnView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the law detail dialog for the law of the first row's first content; nothing opens
        // when the provider returns null.
        LawContent lawContent = contentProvider.getFirstLawContent(0);
        if(lawContent != null) {
          new LawDetailDialog(getActivity(), R.style.Theme_GardaVan_Dialog_Alert)
                  .setLaw(lawContent.getLaw()).show();
        }
      }
    });

    mLawContentAdapter.setViewType(type);
    listView.setAdapter(mLawContentAdapter);
    listView.setOnItemClickListener(mItemClickListener);
    if(args != null) {
      disableLongClick = args.getBoolean("disable_longClick", false);
    }
    // Without this listener no long click starts multiple choice, so the contextual copy, share,
    // favorite and annotate actions are unreachable.
    if(!disableLongClick) {
      listView.setOnItemLongClickListener(mItemLongClickListener);
    }

    if(args != null) {
      int lawContentId = args.getInt("law_content_id", -1);
      // At this point no rows are laid out yet, so goToLawContent selects the row and posts
      // retries until the row can be measured.
      if(lawContentId != -1) {
        goToLawContent(Service.getInstance().getLawContentById(lawContentId), 0);
      }
    }

    updateLawTitle();

    return v;
  }

  /**
   * Hides any shown quick-return header, then maps the first visible list position to an adapter
   * position, clamped at 0: with one header, first visible 0 (the pad) gives 0 and first visible 3
   * gives 2. Returns that row's first content, or null when the row has none.
   */
  public LawContent getFirstVisibleLawContent(){
    quickReturnContainer.hideShownQuickReturns(true);
    int pos = Math.max(0, listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
    Iterator<LawContent> itr = contentProvider.getLawContents(pos);
    if (itr.hasNext()) {
      return itr.next();
    }
    return null;
  }

  /**
   * Clears the retry flag so that a new request starts fresh, then delegates to the retrying
   * variant.
   */
  public void goToLawContent(LawContent lawContent, int charOffset){
    hasPendingSmoothScroll = false;
    goToLawContent(lawContent, charOffset, false);
  }

  /**
   * The list position is the index of the content's block number in its law's block list plus the
   * header count, for example block index 4 with one header gives position 5. While that row is
   * not among the attached children, each pass selects it and posts another pass after layout.
   * Once the row is on screen, the list scrolls smoothly so that the line at charOffset inside
   * that content reaches the top.
   */
  private void goToLawContent(final LawContent lawContent, final int charOffset, final boolean isRetry) {
    int pos = Service.getInstance().getBlockList(lawContent.getLaw().getId()).indexOf(lawContent.getBlockNo());
    pos = pos + listView.getHeaderViewsCount();

    setItemExpanded(pos, true);

    // the target row is not laid out yet: jump to it and retry once it is
    if (!(pos >= listView.getFirstVisiblePosition()
        && pos - listView.getFirstVisiblePosition() < listView.getChildCount())) {
      if (!isRetry || hasPendingSmoothScroll) {
        listView.setSelection(pos);
        listView.post(new Runnable() {
          @Override
          public void run() {
            hasPendingSmoothScroll = true;
            goToLawContent(lawContent, charOffset, true);
          }
        });
      }
      return;
    }

    // Converts the list position into a child index for getChildAt.
    pos = pos - listView.getFirstVisiblePosition();

    final LawContentView v = (LawContentView) listView.getChildAt(pos);
    v.setExpanded(true);

    Spannable textSpannable = new SpannableString(v.getExpandedView().getText());
    int textLength = textSpannable.length();
    LawContentParser.LawContentSpan[] spans = textSpannable.getSpans(0, textLength,
        LawContentParser.LawContentSpan.class);
    // start stays 0 when no span carries the content's id; if several carry it, the last one found
    // wins.
    int start = 0;
    for (LawContentParser.LawContentSpan span : spans) {
      if (span.getId() == lawContent.getId()) {
        start = textSpannable.getSpanStart(span);
      }
    }

    int lineTop = 0;
    Layout layout = v.getExpandedView().getLayout();
    // Before the text is measured the layout is null, so lineTop stays 0 and the scroll targets
    // the row's top.
    if (layout != null) {
      lineTop = layout.getLineTop(layout.getLineForOffset(charOffset + start));
    }

    // Scroll distance is the row top plus the line top: a row 120 px down whose target line sits
    // 300 px into its text scrolls by 420 px.
    listView.smoothScrollBy(v.getTop() + lineTop, 500);
    quickReturnContainer.hideShownQuickReturns(true);
  }

  public LawContentProvider getContentProvider() {
    return contentProvider;
  }

  /**
   * May run before onCreateView because the adapter is a field; updateLawTitle skips the title
   * views while they are null.
   */
  public void setContentProvider(LawContentProvider contentProvider) {
    this.contentProvider = contentProvider;
    mLawContentAdapter.notifyDataSetChanged();
    updateLawTitle();
  }

  public void showBlockLawTitle(boolean b){
    this.showBlockLawTitle = b;
    mLawContentAdapter.notifyDataSetChanged();
  }

  public void enableMultiChoice(boolean b){
    listView.setChoiceMode(b ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
  }

  public boolean isMultiChoiceEnabled(){
    return listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
  }

  /**
   * position is a list position, header included.
   */
  public void setItemChecked(int position, boolean value) {
    listView.setItemChecked(position, value);
  }

  /**
   * Non-null from startSupportActionMode until onDestroyActionMode; the long-click listener checks
   * it so a second action mode is not started.
   */
  private ActionMode mActionMode;
  private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
      // In multiple choice the list toggles the clicked row's check itself; invalidating rebuilds
      // the menu so the favorite add and remove items follow the new selection.
      if (isMultiChoiceEnabled()) {
        if (mActionMode != null) {
          mActionMode.invalidate();
        }
      }
    }
  };

  private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
      // Returning true consumes the long click; outside these conditions it returns false and the
      // list handles it as usual.
      if (!isMultiChoiceEnabled()) {
        if (multiSelectEnabled) {
          listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
          listView.setItemChecked(pos, true);
          if (mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mModalCallback);
          }

          return true;
        }
      }
      return false;
    }
  };

  private ActionMode.Callback mModalCallback = new ActionMode.Callback() {

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
      // Creation delegates to preparation so that both build the menu the same way.
      return onPrepareActionMode(actionMode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
      // The menu is cleared and rebuilt each time: the remove-from-favorite menu when
      // Service.isInFavorite reports the checked contents as favorites, otherwise the normal menu.
      menu.clear();
      if (isAllSelectedInFavorite()) {
        getActivity().getMenuInflater().inflate(R.menu.law_content_remove_from_favorite_contextual_menu, menu);
      } else {
        getActivity().getMenuInflater().inflate(R.menu.law_content_contextual_menu, menu);
      }

      return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
      switch (menuItem.getItemId()) {
        case R.id.action_copy:
          CharSequence txt = getSelectedContent();
          // Below Honeycomb only android.text.ClipboardManager exists; later versions get a
          // plain-text ClipData labeled "Copied Text".
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(txt);
          } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", txt);
            clipboard.setPrimaryClip(clip);
          }

          UiUtils.makeShortToast(getActivity(), R.string.copy_done_successfully).show();

          return true;
        case R.id.action_add_to_favorite:
          addRemoveSelectedItemsFromFavorite(true);
          // Invalidating switches the menu between the add and remove items now that the favorites
          // have changed.
          mActionMode.invalidate();
          return true;
        case R.id.action_remove_from_favorite:
          addRemoveSelectedItemsFromFavorite(false);
          mActionMode.invalidate();
          return true;
        case R.id.action_annotate:

          SparseBooleanArray checked = listView.getCheckedItemPositions();

          // Only the first checked position is annotated, even with several selected. The
          // array keeps entries that were unchecked again, so each value is tested; with none
          // checked there is nothing to annotate.
          for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
              int pos = checked.keyAt(i) - listView.getHeaderViewsCount();
              LawContent content = contentProvider.getFirstLawContent(pos);
              AnnotateDialog annotateDialog = new AnnotateDialog(getContext(), content);
              annotateDialog.show();
              break;
            }
          }

          mActionMode.invalidate();
          return true;
        // toString drops the spans, so only plain text is shared.
        case R.id.action_share:
          Intents.get(getActivity())
              .share()
              .text(getSelectedContent().toString())
              .open();
          return true;
        default:
          return false;
      }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
      mActionMode = null;
      listView.clearChoices();
      listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
      mLawContentAdapter.notifyDataSetChanged();
    }
  };

  private LinkableTextView.OnHyperlinkClickListener mHyperLinkClickListener = new LinkableTextView.OnHyperlinkClickListener() {
    @Override
    public void onClick(View view, String spec) {
      // For a footnote the id is parsed, and the footnote text is reshaped to Persian digits
      // before the dialog shows it.
      Uri u = Uri.parse(spec);
      if (u.getScheme().equals(SCHEME_FOOTNOTE)) {
        String id = u.getQueryParameter("id");

        String text = Service.getInstance().getFootnoteText(Integer.valueOf(id));
        text = TextUtils.reshapeToPersianDigit(text, TextUtils.BIDI_UNDEFINED);
        DialogUtils.createNotifyDialog(getActivity(), text);

      } else if (u.getScheme().equals(SCHEME_LINK)) {
        // The id list is comma separated: id=12,15 gives {12, 15}, passed to the relations screen
        // under LawContentsIdParam; a non-numeric part throws NumberFormatException.
        String idList = u.getQueryParameter("id");
        String[] idStrings = idList.split(",");
        int[] ids = new int[idStrings.length];
        for (int i = 0; i < ids.length; i++) {
          ids[i] = Integer.parseInt(idStrings[i]);
        }
        Intent intent = new Intent(getActivity(), LawRelationsViewActivity.class).putExtra("LawContentsIdParam", ids);
        startActivity(intent);
      } else if (u.getScheme().equals(SCHEME_LAW)) {
        String id = u.getQueryParameter("id");
        Intent intent = new Intent(getActivity(), LawContentViewActivity.class).putExtra("law_content_id", Integer.parseInt(id));
        startActivity(intent);
      }
    }
  };

  /**
   * Built with the application context, while rows are inflated from the activity. The count is 0
   * until a provider is set.
   */
  private ExpandableListAdapter<LawContentView> mLawContentAdapter = new ExpandableListAdapter<LawContentView>(
      GardaVanApplication.getContext(), R.layout.law_content_item_view) {

    // Each row's tag holds the id of its first content, set in getExpandableView, and these
    // callbacks use it to look that content up again.
    private LawContentView.OnBookmarkChangeListener bookmarkChangeListener = new LawContentView.OnBookmarkChangeListener() {

      @Override
      public void onBookmarkChange(LawContentView v, boolean isBookmarked) {
        LawContent lawContent = Service.getInstance().getLawContentById((Integer) v.getTag());
        if (isBookmarked) {
          Service.getInstance().addToFavorite(lawContent);
        } else {
          Service.getInstance().removeFavorite(lawContent);
        }
      }

      @Override
      public void onAnnotateClicked(LawContentView v) {

        LawContent lawContent = Service.getInstance().getLawContentById((Integer) v.getTag());
        AnnotateDialog annotateDialog = new AnnotateDialog(LawContentFragment.this.getContext(), lawContent);
        annotateDialog.show();
      }
    };

    @Override
    public int getCount() {
      return contentProvider != null ? contentProvider.getCount() : 0;
    }

    @Override
    public boolean isExpanded(int position) {
      // A list with one row always shows it expanded and offers no expand toggle: with a count of
      // 1, position 0 is expanded whatever the stored state.
      return super.isExpanded(position) || getCount() == 1;
    }

    @Override
    public boolean isExpandable() {
      return super.isExpandable() && getCount() > 1;
    }

    @Override
    public LawContentView getExpandableView(int position, View row, ViewGroup parent) {
      // A recycled row is reused as it is, so every field below must be set again for the new
      // position.
      if (row == null) {
        row = LayoutInflater.from(getActivity()).inflate(R.layout.law_content_item_view, parent, false);
      }
      LawContentView itemView = (LawContentView) row;

      LawContent firstLawContent = contentProvider.getFirstLawContent(position);

      itemView.setTag(firstLawContent.getId());

      itemView.setOnHyperlinkClickListener(mHyperLinkClickListener);

      row.setBackgroundResource(R.drawable.law_content_list_selector);

      // The collapsed view gets the summary and the expanded view the full text, neither with the
      // title included.
      CharSequence content = getContent(position, true, false);
      CharSequence expandedContent = getContent(position, false, false);
      itemView.setData(content, expandedContent);
      CharSequence title = showBlockLawTitle ? getTitle(position) : null;
      itemView.setTitle(title);

      // favorite
      boolean isInFavorite = Service.getInstance().isInFavorite(firstLawContent);

      itemView.bookmark(isInFavorite, disableLongClick);

      // annotates

      boolean isAnnotates = Service.getInstance().isInAnnotates(firstLawContent);

      itemView.setAnnotation(isAnnotates);
      itemView.setOnBookmarkChangeListener(bookmarkChangeListener);
      // Outside multiple choice, a recycled row could still show an old checked state, so it is
      // cleared.
      if (!isMultiChoiceEnabled()) {
        itemView.clearChoiceState();
      }

      return itemView;
    }

    @Override
    public Iterator<LawContent> getItem(int position) {
      return contentProvider == null ? mEmptyIterator : contentProvider.getLawContents(position);
    }

    @Override
    public long getItemId(int position) {
      // Ids are the positions themselves, so they are not stable when the provider changes.
      return position;
    }

  };

  /**
   * Returns empty text outside multiple choice. Checked rows come in ascending position order;
   * since the array keeps rows that were unchecked, each value is tested. A "Title:" line is
   * written whenever the law changes, with an extra blank line before every title after the first.
   * Rows A1 and A2 of law A followed by B1 of law B give "A:\nA1\nA2\n\nB:\nB1". Row text is taken
   * in full, with titles included.
   */
  private CharSequence getSelectedContent() {
    CharSequence ret = "";
    if (isMultiChoiceEnabled()) {
      SparseBooleanArray checked = listView.getCheckedItemPositions();
      SpannableStringBuilder txt = new SpannableStringBuilder();
      CharSequence prevTitle = "";
      for (int i = 0; i < checked.size(); i++) {
        int pos = checked.keyAt(i);
        if (checked.get(pos)) {
          if (txt.length() > 0) {
            txt.append("\n");
          }
          pos = pos - listView.getHeaderViewsCount();
          CharSequence title = getLawTitle(pos);

          // appending title
          if (!title.toString().equals(prevTitle.toString())) {
            if (!prevTitle.equals("")) {
              txt.append('\n');
            }
            prevTitle = title;
            txt.append(title).append(":\n");
          }

          txt.append(getContent(pos, false, true));
        }
      }
      ret = txt;
    }
    return ret;
  }

  public void setItemOffset(int position, int y, int duration) {
  }

  /**
   * Acts on each position that is still checked and has a first content, and rebinds after every
   * change so the bookmark icons follow.
   */
  private void addRemoveSelectedItemsFromFavorite(boolean add) {
    if (isMultiChoiceEnabled()) {
      SparseBooleanArray checked = listView.getCheckedItemPositions();
      for (int i = 0; i < checked.size(); i++) {
        int pos = checked.keyAt(i);

        pos = pos - listView.getHeaderViewsCount();

        LawContent firstLawContent = contentProvider.getFirstLawContent(pos);

        if (firstLawContent != null && checked.get(pos + listView.getHeaderViewsCount())) {
          if (add) {
            Service.getInstance().addToFavorite(firstLawContent);
          } else {
            Service.getInstance().removeFavorite(firstLawContent);
          }
          mLawContentAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Collects the first content of each checked row and lets the service decide; returns false
   * outside multiple choice.
   */
  private boolean isAllSelectedInFavorite() {
    boolean ret = false;
    if (isMultiChoiceEnabled()) {
      SparseBooleanArray checked = listView.getCheckedItemPositions();
      ArrayList<LawContent> selectedContents = new ArrayList<LawContent>();
      for (int i = 0; i < checked.size(); i++) {
        int pos = checked.keyAt(i);

        pos = pos - listView.getHeaderViewsCount();

        LawContent firstLawContent = contentProvider.getFirstLawContent(pos);

        if (firstLawContent != null && checked.get(pos + listView.getHeaderViewsCount())) {
          selectedContents.add(firstLawContent);
        }
      }
      ret = Service.getInstance().isInFavorite(selectedContents);
    }
    return ret;
  }

  /**
   * Takes a list position and stores the adapter state at position minus the header count. If the
   * row is not on screen, getChildAt gives null and the resulting exception is caught, leaving
   * only the adapter state set.
   */
  public void setItemExpanded(int position, boolean expanded) {
    mLawContentAdapter.setExpanded(position - listView.getHeaderViewsCount(), expanded);
    try {
      LawContentView v = (LawContentView) listView.getChildAt(position
          - listView.getFirstVisiblePosition());
      v.setExpanded(expanded);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setSpanner(Spanner spanner) {
    this.mSpanner = spanner;
    // Rows on screen are bound again, so a new spanner highlights them and a removed one clears
    // them.
    mLawContentAdapter.notifyDataSetChanged();
  }

  /**
   * pos is an adapter position. The title of the first content's law is parsed from markup,
   * becomes empty when there is none, and is then passed through the Spanner.
   */
  public CharSequence getLawTitle(int pos) {
    Iterator<LawContent> itr = contentProvider.getLawContents(pos);

    CharSequence title = "";
    LawContent firstLawContent = itr.next();
    if (firstLawContent != null) {
      title = firstLawContent.getLaw().getTitle();
      if (!StringUtils.isEmpty(title)) {
        title = LawContentParser.fromXml(title.toString());
      } else {
        title = "";
      }
    } else {
      title = "";
    }

    if (mSpanner != null) {
      title = mSpanner.applySpan(title);
    }

    return title;
  }

  /**
   * When summarized is true, includeTitle is not used. Empty provider text yields "" before the
   * Spanner runs.
   */
  public CharSequence getContent(int pos, boolean summarized, boolean includeTitle) {
    CharSequence content = "";
    String itemContent = "";
    if(summarized){
      itemContent = contentProvider.getSummarizedContent(pos);
    }else {
      itemContent = contentProvider.getContent(pos, includeTitle);
    }
    if (!StringUtils.isEmpty(itemContent)) {
      content = LawContentParser.fromXml(itemContent);
    } else {
      content = "";
    }

    if (mSpanner != null) {
      content = mSpanner.applySpan(content);
    }

    return content;
  }

  private CharSequence getTitle(int pos) {
    LawContent c = contentProvider.getFirstLawContent(pos);

    // Wrapping the title in h1 lets LawContentParser render it as a heading.
    String title = "<h1>" + c.getLaw().getTitle() + "</h1>";
    if (!StringUtils.isEmpty(title)) {
      return LawContentParser.fromXml(title);
    } else {
      return "";
    }
  }

  public void expandAll() {
    // Loops over list positions: with one header and 3 rows, positions 1 to 3.
    for (int i = listView.getHeaderViewsCount(); i < mLawContentAdapter.getCount()+listView.getHeaderViewsCount(); i++) {
      setItemExpanded(i, true);
    }
  }

  public void collapseAll() {
    for (int i = listView.getHeaderViewsCount(); i < mLawContentAdapter.getCount()+listView.getHeaderViewsCount(); i++) {
      setItemExpanded(i, false);
    }
  }

  /**
   * The title and the subtitle are each shown only when they are non-empty. When both are empty,
   * or when no provider is set yet but the container exists, the quick-return header is hidden
   * permanently.
   */
  private void updateLawTitle() {
    if(contentProvider != null && lawTitle != null && lawSubtitle != null) {

      boolean isVisible = false;
      CharSequence title = contentProvider.getTitle();
      if (title != null && title.length() > 0) {
        lawTitle.setText(title);
        lawTitle.setVisibility(View.VISIBLE);
        isVisible = true;
      } else {
        lawTitle.setVisibility(View.GONE);
      }
      CharSequence subTitle = contentProvider.getSubTitle();
      if (subTitle != null && subTitle.length() > 0) {
        lawSubtitle.setText(subTitle);
        lawSubtitle.setVisibility(View.VISIBLE);
        isVisible = true;
      } else {
        lawSubtitle.setVisibility(View.GONE);
      }
      if (!isVisible) {
        quickReturnContainer.permanentlyHideQuickReturnHeader(0, false);
      }
    } else if(quickReturnContainer != null) {
      quickReturnContainer.permanentlyHideQuickReturnHeader(0, false);
    }
  }

  /**
   * Edits the note on one law content, prefilled from any existing annotate. OK saves the note
   * through Service and posts an AnnotationUpdat event on the default EventBus; any other clicked
   * view only dismisses.
   */
  public static class AnnotateDialog extends Dialog implements View.OnClickListener {

    private LawContent lawContent;
    private Annotate annotate;

    public AnnotateDialog(Context context, LawContent lawContent) {
      super(context, R.style.Theme_GardaVan_Dialog_Alert);
      this.lawContent = lawContent;
      init();
    }

    private void init() {
      // The content view must be set before the findViewById lookups below can find the buttons.
      setContentView(R.layout.annotate_dialog);
      getPositiveButton().setOnClickListener(this);
      getNegativeButton().setOnClickListener(this);

      annotate = Service.getInstance().getAnnotate(this.lawContent);
      // With no stored note, the field starts empty and annotate stays null until OK creates one.
      if (annotate == null) {
        return;
      }
      getEditText().setText(annotate.getAnnotate());
    }

    @Override
    public void setTitle(CharSequence title) {
      getTitleView().setText(title);
    }

    @Override
    public void setTitle(int titleId) {
      getTitleView().setText(titleId);
    }

    private TextView getTitleView() {
      return (TextView) findViewById(R.id.title_view);
    }

    private View getHeader() {
      return findViewById(R.id.header);
    }

    private EditText getEditText() {
      return (EditText) findViewById(R.id.edit_text);
    }

    private Button getPositiveButton() {
      return (Button) findViewById(R.id.ok_btn);
    }

    private Button getNegativeButton() {
      return (Button) findViewById(R.id.cancel_btn);
    }

    public void setTypeface(Typeface typeface) {
      if (typeface != null) {
        getTitleView().setTypeface(typeface);
        getPositiveButton().setTypeface(typeface);
        getNegativeButton().setTypeface(typeface);
        getEditText().setTypeface(typeface);
      }
    }

    @Override
    public void show() {

      // A second show is ignored, and the header is hidden when the title view is empty.
      if (isShowing()) {
        return;
      }

      getHeader().setVisibility(getTitleView().getText().length() > 0 ? View.VISIBLE : View.GONE);

      super.show();
    }

    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.ok_btn) {
        // An existing annotate is updated in place, so the same object goes to addAnnotation.
        if (annotate == null) {
          annotate = new Annotate(lawContent, getEditText().getText().toString());
        } else {
          annotate.setAnnotate(getEditText().getText().toString());
        }
        Service.getInstance().addAnnotation(annotate);
        EventBus.getDefault().post(new AnnotateView.AnnotationUpdat());
      }

      dismiss();
    }

  }

}
