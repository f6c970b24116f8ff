/*
 * Builds a law-search form with a free-text query that autocompletes from past queries, three
 * multi-choice filters (approval authority, category, law type), an approval-year range and
 * title/text scope toggles. The filter listener writes each choice straight into one shared
 * SearchCriteria, while the scope list and year range are copied into it only when search() runs.
 * search() checks that the searcher is available and that the form is valid, records the query in
 * history, then runs the search in a SearchAsyncTask. That task shows a progress dialog and opens
 * the result screen when there is at least one hit. History is loaded in onCreate and written back
 * in onStop.
 */
package ir.lorritor.dastoor.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.SearchCriteria;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.lawservice.model.Category;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.util.DataValue;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.SpinnerDropDownItemView;
import ir.lorritor.dastoor.view.Spinners;
import ir.lorritor.dastoor.widget.EditableRangeSeekBar;
import ir.lorritor.dastoor.widget.MultiChoiceSpinner;
import ir.lorritor.dastoor.widget.SpinnerAdapterEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.queryparser.classic.ParseException;
import org.gardavan.util.StringUtils;

public class SearchActivity extends DrawerActivity {

  /**
   * Upper bound on remembered phrases; addSearchHistory trims the list back to this length after
   * each insert.
   */
  private static final int HISTORY_SIZE = 30;
  /* Selected items of search view */
  private SearchCriteria searchCriteria;
  private AutoCompleteTextView mSearchTextView;
  private EditableRangeSeekBar mApprovalDateRangeSeekBar;
  private MultiChoiceSpinner approvalAuthoritySpinner;
  private MultiChoiceSpinner categorySpinner;
  private MultiChoiceSpinner lawTypeSpinner;
  private SpinnerDropDownItemView searchInTitleBox;
  private SpinnerDropDownItemView searchInTextBox;
  /**
   * Past queries, most recent first; backs the autocomplete adapter and is persisted in onStop.
   */
  private ArrayList<String> history;
  private Spinners.ApprovalSpinnerAdapter approvalSpinnerAdapter;
  private Spinners.CategoryAdapter categoryAdapter;
  private Spinners.LawTypeAdapter lawTypeAdapter;
  /**
   * Document parts the search covers; the two scope boxes add and remove entries, and each search
   * hands the list to searchCriteria.
   */
  List<SearchCriteria.DocumentScope> searchScope =
    new ArrayList<SearchCriteria.DocumentScope>(SearchCriteria.DocumentScope.values().length);

  public SearchActivity() {
    // One criteria object per activity instance, reused by every search, so filter choices carry
    // over between searches.
    searchCriteria = new SearchCriteria();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.search_in_law);
    setContentView(R.layout.search_activity);

    // search button
    Button searchBtn = (Button) findViewById(R.id.search_btn);
    searchBtn.setTypeface(UiUtils.getTypeface(UiUtils.FontType.MAJOR_BUTTON));
    searchBtn.setOnClickListener(mOnClickListener);

    // reset button
    Button resetBtn = (Button) findViewById(R.id.reset_btn);
    resetBtn.setTypeface(UiUtils.getTypeface(UiUtils.FontType.MAJOR_BUTTON));
    resetBtn.setOnClickListener(mOnClickListener);

    findViewById(R.id.wizard_button).setOnClickListener(mOnClickListener);

    // approvalAuthoritySpinner
    approvalSpinnerAdapter = new Spinners.ApprovalSpinnerAdapter(this, R.layout.spinner_item, R.id.text_view);
    approvalSpinnerAdapter.setDropDownViewResource(R.layout.spinner_multi_choice_dropdown_item);
    approvalAuthoritySpinner = (MultiChoiceSpinner) findViewById(R.id.approval_authority_spinner);
    approvalAuthoritySpinner.setPrompt(getString(R.string.approval_authorities));
    approvalAuthoritySpinner.setTypeface(UiUtils.getTypeface(UiUtils.FontType.DIALOG_ITEMS));
    approvalAuthoritySpinner.setAdapter(approvalSpinnerAdapter);
    approvalAuthoritySpinner.setOnMultiChoiceSelectedListener(mMultiChoiceSelectedListener);
    approvalAuthoritySpinner.reset();
    UiUtils.setDefaultTypeface(findViewById(R.id.approval_date_title));

    // categorySpinner
    categoryAdapter = new Spinners.CategoryAdapter(this, R.layout.spinner_item, R.id.text_view);
    categoryAdapter.setDropDownViewResource(R.layout.spinner_multi_choice_dropdown_item);
    categorySpinner = (MultiChoiceSpinner) findViewById(R.id.category_spinner);
    categorySpinner.setPrompt(getString(R.string.category));
    categorySpinner.setTypeface(UiUtils.getTypeface(UiUtils.FontType.DIALOG_ITEMS));
    categorySpinner.setAdapter(categoryAdapter);
    categorySpinner.setOnMultiChoiceSelectedListener(mMultiChoiceSelectedListener);
    categorySpinner.reset();

    // approval date range seekBar
    Pair<Integer, Integer> yearRange = Service.getInstance().getApprovalYearRange();
    // One entry per year, both ends included; e.g. a range of (1990, 1993) gives 4 entries
    // labelled "1990".."1993", each with the matching int value.
    DataValue[] years = new DataValue[(yearRange.second - yearRange.first + 1)];
    for (int i = 0; i < years.length; i++) {
      years[i] = new DataValue(String.valueOf(yearRange.first + i), yearRange.first + i);
    }

    mApprovalDateRangeSeekBar = (EditableRangeSeekBar) findViewById(R.id.approval_date_range_seek_bar);
    mApprovalDateRangeSeekBar.setData(years);
    mApprovalDateRangeSeekBar.setTypeface(UiUtils.getDefaultTypeface());

    // lawTypeSpinner
    lawTypeAdapter = new Spinners.LawTypeAdapter(this, R.layout.spinner_item, R.id.text_view);
    lawTypeAdapter.setDropDownViewResource(R.layout.spinner_multi_choice_dropdown_item);
    lawTypeSpinner = (MultiChoiceSpinner) findViewById(R.id.law_type_spinner);
    lawTypeSpinner.setPrompt(getString(R.string.topic));
    lawTypeSpinner.setTypeface(UiUtils.getTypeface(UiUtils.FontType.DIALOG_ITEMS));
    lawTypeSpinner.setAdapter(lawTypeAdapter);
    lawTypeSpinner.setOnMultiChoiceSelectedListener(mMultiChoiceSelectedListener);
    lawTypeSpinner.reset();

    // searchInTitleBox
    searchInTitleBox = (SpinnerDropDownItemView)findViewById(R.id.search_in_title_box);
    searchInTitleBox.setText(getString(R.string.search_in_title));
    searchInTitleBox.setOnClickListener(mOnClickListener);
    // Both scopes start ticked, matching the two entries added to searchScope at the end of
    // onCreate.
    searchInTitleBox.setChecked(true);

    // searchInTextBox
    searchInTextBox = (SpinnerDropDownItemView)findViewById(R.id.search_in_text_box);
    searchInTextBox.setText(getString(R.string.search_in_text));
    searchInTextBox.setOnClickListener(mOnClickListener);
    searchInTextBox.setChecked(true);

    // Search History
    List<String> searchHistory = Configuration.getInstance().getSearchHistory();
    // A mutable copy of the stored history; addSearchHistory edits this list and onStop saves it.
    history = new ArrayList<String>(searchHistory);

    // edit text
    mSearchTextView = (AutoCompleteTextView) findViewById(R.id.text_view);
    UiUtils.setDefaultTypeface(mSearchTextView);
    // A tap on the field opens the suggestion dropdown (see mOnClickListener).
    mSearchTextView.setOnClickListener(mOnClickListener);
    // Suggestions appear after a single typed character.
    mSearchTextView.setThreshold(1);
    setAutoCompleteSource();

    // initial search scope
    searchScope.add(SearchCriteria.DocumentScope.Title);
    searchScope.add(SearchCriteria.DocumentScope.Text);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Shows the unavailable warning on each resume while the searcher cannot search; the result is
    // ignored here.
    isSearchAvailable();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Moves the phrase to index 0, removing an earlier copy so it never appears twice, then drops
   * the tail; e.g. 30 entries plus a new phrase gives 31, and the one at index 30 is removed.
   */
  private void addSearchHistory(String phrase) {
    // Check if item exists
    if (history.contains(phrase)){
      history.remove(phrase);
    }
    // Add phrase at top.
    history.add(0, phrase);
    // Restrict history size
    if( history.size() > HISTORY_SIZE)
      history.remove(HISTORY_SIZE);
  }

  /**
   * Rebuilt after each history change so the dropdown shows the new order.
   */
  private void setAutoCompleteSource() {
    ArrayAdapter<String> adapter =
      new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, history);
    mSearchTextView.setAdapter(adapter);
  }

  /**
   * Runs the checks in order, availability then form validity; each shows its own warning and
   * stops the search.
   */
  public void search() {
    // check if search is available
    if( !isSearchAvailable() )
      return;

    if( !isSearchConditionOk() )
      return;

    // The year range becomes a criterion only once the seek bar has been moved from its default;
    // back at the default, an earlier range is cleared.
    if( mApprovalDateRangeSeekBar.isChanged() )
      searchCriteria.setApprovalDate(new Pair<String, String>(
        mApprovalDateRangeSeekBar.getMinValue().toString(),
        mApprovalDateRangeSeekBar.getMaxValue().toString()));
    else
      searchCriteria.setApprovalDate(null);

    searchCriteria.setSearchScope(searchScope);

    String query = mSearchTextView.getText().toString();

    if( !StringUtils.isEmpty(query) ){
      // History is updated before the task starts, so a phrase is remembered even if the search
      // fails or finds nothing.
      addSearchHistory(query);
      setAutoCompleteSource();
      new SearchAsyncTask(query, searchCriteria).execute();
    }
  }

  /**
   * Needs at least one scope box ticked and a non-empty query; otherwise it shows a warning and
   * returns false.
   */
  private boolean isSearchConditionOk() {
    if( !searchInTextBox.isChecked() && !searchInTitleBox.isChecked() ){
      DialogUtils.createWarningDialog(this, getString(R.string.tick_atleast_oneItem)).show();
      return false;
    }

    if( StringUtils.isEmpty(mSearchTextView.getText()) ){
      DialogUtils.createWarningDialog(this, getString(R.string.search_phrase_is_empty)).show();
      return false;
    }

    return true;
  }

  private void showTooltipDialog() {
    // popup anchored to the wizard button
    final SearchWizardPopup popup = new SearchWizardPopup(this);
    popup.setAnchorView(findViewById(R.id.wizard_button));
    popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get symbol from adapter
        String symbol = (String)parent.getItemAtPosition(position);
        // Insert Symbol to text view
        int start = mSearchTextView.getSelectionStart();
        int end = mSearchTextView.getSelectionEnd();
        Editable text = mSearchTextView.getText();
        text.replace(start, end, symbol);
        mSearchTextView.setText(text);
        // Move cursor
        mSearchTextView.setSelection(start + symbol.length());
        // The popup closes after each pick.
        popup.dismiss();
      }
    });

    popup.show();
  }

  /**
   * Restores the filters, both scope boxes and the year range; the query text and history stay as
   * they are.
   */
  private void reset(){
    approvalAuthoritySpinner.reset();
    categorySpinner.reset();
    lawTypeSpinner.reset();
    searchInTextBox.setChecked(true);
    searchInTitleBox.setChecked(true);
    // Cleared before re-adding so each scope appears exactly once.
    searchScope.clear();
    searchScope.add(SearchCriteria.DocumentScope.Title);
    searchScope.add(SearchCriteria.DocumentScope.Text);
    mApprovalDateRangeSeekBar.reset();
  }

  /**
   * Reports whether the searcher can run and shows a warning when it cannot; used by onResume and
   * search().
   */
  private boolean isSearchAvailable(){
    if( !Service.getInstance().getSearcher().IsSearchAvailable() ){
      DialogUtils.createWarningDialog(this, getString(R.string.search_unavailable)).show();
      return false;
    }

    return true;
  }

  /**
   * MultiChoiceSpinner listener
   */
  private MultiChoiceSpinner.OnMultiChoiceSelectedListener mMultiChoiceSelectedListener =
    new MultiChoiceSpinner.OnMultiChoiceSelectedListener() {
      // One listener serves all three spinners and tells them apart by adapter class. For each, a
      // null or empty selection, or a checked reset entry at position 0 when the adapter has one,
      // shows the reset text and sets that criterion to null.
      @Override
      public void onMultiChoiceSelected(MultiChoiceSpinner spinner,
                                        SparseBooleanArray items) {
        if (spinner.getAdapter() instanceof Spinners.ApprovalSpinnerAdapter) {
          SpinnerAdapterEx adapter = spinner.getAdapter();
          // E.g. with positions 2 and 5 checked and position 0 unchecked, the label is built from
          // items 2 and 5; if position 0 is checked, the other choices are ignored.
          if (items == null || items.size() == 0 || (adapter.isResetEntryEnabled() && items.get(0, false))) {
            spinner.setText(adapter.getResetEntryText(false));
            searchCriteria.setApprovalAuthorities(null);
          } else {
            SpannableStringBuilder text = new SpannableStringBuilder();

            for (int i = 0, count = adapter.getCount(); i < count; i++) {
              if (items.get(i, false)) {
                // Each chosen item gets the separator and a space; the two-character tail after
                // the last item is cut below, so items A and B give "A", separator, space, "B".
                text.append(adapter.getItemText(i, false)).append("\u066c" + " ");
              }
            }

            // Delete last comma and space
            if (text.length() > 0)
              text.delete(text.length() - 2, text.length());

            spinner.setText(text);
            // Maps the checked positions to model values for the criterion.
            List<ApprovalAuthority> selectedAuthorities = approvalSpinnerAdapter.getValues(items);
            searchCriteria.setApprovalAuthorities(selectedAuthorities);
          }

        }

        if (spinner.getAdapter() instanceof Spinners.CategoryAdapter) {
          SpinnerAdapterEx adapter = spinner.getAdapter();
          if (items == null || items.size() == 0 || (adapter.isResetEntryEnabled() && items.get(0, false))) {
            spinner.setText(adapter.getResetEntryText(false));
            searchCriteria.setCategories(null);
          } else {
            SpannableStringBuilder text = new SpannableStringBuilder();

            for (int i = 0, count = adapter.getCount(); i < count; i++) {
              if (items.get(i, false)) {
                text.append(adapter.getItemText(i, false)).append("\u066c" + " ");
              }
            }

            // Delete last comma and space
            if (text.length() > 0)
              text.delete(text.length() - 2, text.length());

            spinner.setText(text);
            List<Category> selectedCategories = categoryAdapter.getValues(items);
            searchCriteria.setCategories(selectedCategories);
          }
        }

        if (spinner.getAdapter() instanceof Spinners.LawTypeAdapter) {
          SpinnerAdapterEx adapter = spinner.getAdapter();
          if (items == null || items.size() == 0 || (adapter.isResetEntryEnabled() && items.get(0, false))) {
            spinner.setText(adapter.getResetEntryText(false));
            searchCriteria.setLawTypes(null);
          } else {
            SpannableStringBuilder text = new SpannableStringBuilder();

            for (int i = 0, count = adapter.getCount(); i < count; i++) {
              if (items.get(i, false)) {
                text.append(adapter.getItemText(i, false)).append("\u066c" + " ");
              }
            }

            // Delete last comma and space
            if (text.length() > 0)
              text.delete(text.length() - 2, text.length());

            spinner.setText(text);
            List<LawType> selectedLawTypes = lawTypeAdapter.getValues(items);
            // also match laws of unknown type
            selectedLawTypes.add(LawType.UNKNOWN);
            searchCriteria.setLawTypes(selectedLawTypes);
          }
        }
      }
    };

  /**
   * View click listener
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Dispatches by view id; all buttons, the query field and both scope boxes share this
      // listener.
      switch (v.getId()) {
        case R.id.search_btn:
          search();
          break;
        case R.id.reset_btn:
          reset();
          break;
        case R.id.wizard_button:
          showTooltipDialog();
          break;
        case R.id.text_view:
          mSearchTextView.showDropDown();
          break;
        // Adds the scope when the box becomes ticked and removes it when unticked, so the list
        // stays in step with the box.
        case R.id.search_in_title_box:
          // toggle search title box
          searchInTitleBox.setChecked(!searchInTitleBox.isChecked());
          if( searchInTitleBox.isChecked() )
            searchScope.add(SearchCriteria.DocumentScope.Title);
          else
            searchScope.remove(SearchCriteria.DocumentScope.Title);
          break;
        case R.id.search_in_text_box:
          searchInTextBox.setChecked(!searchInTextBox.isChecked());
          if( searchInTextBox.isChecked() )
            searchScope.add(SearchCriteria.DocumentScope.Text);
          else
            searchScope.remove(SearchCriteria.DocumentScope.Text);
          break;
      }
    }
  };

  @Override
  protected void onStop() {
    // History is saved each time the activity stops, so it is reloaded in the next onCreate.
    super.onStop();

    // Save search history
    Configuration.getInstance().saveSearchHistory(history);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

  }

  /**
   * Search Async Task
   */
  class SearchAsyncTask extends AsyncTask<Void, Void, Integer>{
    private String query;
    private SearchCriteria searchCriteria;
    private ProgressDialog progressDialog;

    /**
     * Holds the same criteria object that the activity keeps editing.
     */
    public SearchAsyncTask(String query, SearchCriteria searchCriteria){
      this.query = query;
      this.searchCriteria = searchCriteria;
    }

    @Override
    protected void onPreExecute() {
      // Shown on the UI thread before the background work begins; dismissed at the end of
      // onPostExecute in every branch.
      progressDialog = DialogUtils.createProgressDialog(SearchActivity.this,
        getString(R.string.search_progress_title),
        getString(R.string.search_progress_text));
      progressDialog.show();
    }

    /**
     * Runs off the UI thread and returns the searcher's count, or null after an IOException or
     * ParseException, which onPostExecute reports as a failure.
     */
    @Override
    protected Integer doInBackground(Void... params) {
      try {
        return Service.getInstance().getSearcher().SearchLaws(query, searchCriteria);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ParseException e) {
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
      // null means failure, zero or less means no result, and a positive count opens
      // SearchResultViewActivity with no extras.
      if( result == null)
        DialogUtils.createWarningDialog(SearchActivity.this, getString(R.string.search_failed)).show();
      else {
        if( result <= 0 )
          DialogUtils.createWarningDialog(SearchActivity.this, getString(R.string.no_result)).show();
        else {
          Intent intent = new Intent(SearchActivity.this, SearchResultViewActivity.class);
          startActivity(intent);
        }
      }
      progressDialog.dismiss();
    }
  }

}
