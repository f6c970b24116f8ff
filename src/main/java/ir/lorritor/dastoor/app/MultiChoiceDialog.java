/*
 * List dialog for single or multiple choice, started in multiple mode. When it is shown, it saves
 * the current checks, listens for row taps and adds OK and Cancel buttons. Cancel restores the
 * saved checks. OK needs at least one checked row, then sends the result to the listener for the
 * current mode. A check changed while the dialog is hidden is sent to that listener at once.
 */
package ir.lorritor.dastoor.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ir.lorritor.dastoor.R;

public class MultiChoiceDialog extends AlertDialog implements
		DialogInterface.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * Snapshot of the checks taken when the dialog is shown; Cancel writes it back to the list.
	 */
	private SparseBooleanArray savedPositions = new SparseBooleanArray();
	private OnMultiChoiceSelectedListener mOnMultiChoiceListener;
	private OnItemSelectedListener mOnItemSelectedListener;

	
	public MultiChoiceDialog(Context context) {
		super(context);
		init();
	}

	public MultiChoiceDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	/**
	 * Copies each key and value pair into a separate array, so later changes to the list's checks
	 * leave the snapshot unchanged.
	 */
	@SuppressLint("NewApi")
	private void copyCheckedItemPositions() {
		SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions();
		savedPositions.clear();
		for (int i = 0; i < checkedPositions.size(); i++) {
			savedPositions.put(checkedPositions.keyAt(i),
					checkedPositions.valueAt(i));
		}
	}

	private void init() {
		// The layout must be set first, because setChoiceMode and the snapshot look up the list
		// view in it.
		setContentView(R.layout.alert_dialog_multi_choice);
		setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		copyCheckedItemPositions();
	}

	public void setAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	public void setCheckedAllItem(boolean checked) {
		for (int i = 0; i < getListView().getCount(); i++) {
			getListView().setItemChecked(i, checked);
		}
	}

	@SuppressLint("NewApi")
	public void setItemChecked(int position, boolean value) {
		if (position < 0
				|| position >= getListView().getCount()) {
			throw new IllegalArgumentException(
					"adapter is null or position is out of adapter bound");
		}
		if (getListView().getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
			// In reset-entry mode, row 0 acts as "all": unchecking it clears every check, and
			// checking it checks every row. Changing any other row sets row 0 checked only when
			// getCheckedItemIds returns no ids.
			if (isResetEntryEnabled()) {
				if (position == 0) {
					if (!value) {
						getListView().clearChoices();
					} else {
						setCheckedAllItem(true);
					}
				} else {
					getListView().setItemChecked(position, value);
					getListView().setItemChecked(
							0,
							getListView().getCheckedItemIds().length == 0 ? true
									: false);
				}
			} else {
				getListView().setItemChecked(position, value);
			}
		
		
		} else {
			getListView().setItemChecked(position, value);
		}
		// While the dialog is shown, results wait for OK; changes made in code while it is hidden
		// are sent at once.
		if (!isShowing()) {
			publishResult();
		}
	}

	private ListView getListView() {
		return (ListView) findViewById(R.id.spinner_list);
	}

	/**
	 * CHOICE_MODE_NONE and any other value are rejected, so the list is always in single or
	 * multiple mode.
	 */
	public void setChoiceMode(int choiceMode) {
		if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE
				|| choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
			getListView().setChoiceMode(choiceMode);
		} else {
			throw new IllegalArgumentException(
					"choice mode only can be CHOICE_MODE_MULTIPLE or CHOICE_MODE_SINGLE");
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// The checks made before showing are the ones Cancel puts back.
		copyCheckedItemPositions();
		
		// Listeners and buttons are attached on each show, with this dialog as their handler.
		getListView().setOnItemClickListener(this);
		
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE,
				getContext().getString(R.string.cancel), this);
	}
	
	

	public int getCheckedItemCount() {
		// The array also keeps unchecked rows (false entries), so only true values are counted.
		SparseBooleanArray positions = getListView().getCheckedItemPositions();
		int count = 0;
		for (int i = 0; i < positions.size(); i++) {
			if (positions.valueAt(i))
				count++;
		}
		return count;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancel restores the snapshot and then dismisses. OK with nothing checked shows a notice
		// and returns, so the dialog stays open. Any other button only dismisses.
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			setCheckedItemPositions(savedPositions);
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (getCheckedItemCount() > 0) {
				publishResult();
			} else {
				DialogUtils.createNotifyDialog(getContext(), getContext()
						.getString(R.string.message_select_one_atleast));
				return;
			}
		}
		dismiss();
	}


	/**
	 * Missing keys read as false, so rows absent from the snapshot become unchecked. Example:
	 * snapshot {1:true, 3:false} on four rows leaves only row 1 checked.
	 */
	@SuppressLint("NewApi")
	private void setCheckedItemPositions(SparseBooleanArray positions) {
		for (int i = 0; i < getListView().getCount(); i++) {
			getListView().setItemChecked(i,positions.get(i));
		}
	}

	/**
	 * Returns false here, so row 0 is an ordinary row unless a subclass overrides this.
	 */
	public boolean isResetEntryEnabled() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setItemChecked(position, getListView().isItemChecked(position));
	}
	
	public interface OnItemSelectedListener {
		public void onItemSelected(int positionSelected);
	}
	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener){
		mOnItemSelectedListener=onItemSelectedListener;
	}
	
	public  OnMultiChoiceSelectedListener getOnMultiChoiceSelectedListener(){
		return mOnMultiChoiceListener;
	}
	
	public void setOnMultiChoiceSelectedListener(OnMultiChoiceSelectedListener onMultiChoiceSelectedListener){
		mOnMultiChoiceListener=onMultiChoiceSelectedListener;
	}

	public interface OnMultiChoiceSelectedListener{
		public void onMultiChoiceSelected(SparseBooleanArray positions);
	}
	
	/**
	 * Calls only the getter that matches the current mode, so neither getter's exception is thrown
	 * from here.
	 */
	private void publishResult(){
		switch (getListView().getChoiceMode()) {
		case ListView.CHOICE_MODE_SINGLE:
			if(mOnItemSelectedListener!=null){
				mOnItemSelectedListener.onItemSelected(getCheckedItemPosition());
			}
			break;
		case ListView.CHOICE_MODE_MULTIPLE:
			if(mOnMultiChoiceListener!=null){
				mOnMultiChoiceListener.onMultiChoiceSelected(getCheckedItemPositions());
			}
			break;
		}
	}
	
	/**
	 * Valid only in single mode; multiple mode must use getCheckedItemPositions.
	 */
	@SuppressLint("NewApi")
	public int getCheckedItemPosition() {
		if (getListView().getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
			return getListView().getCheckedItemPosition();
		} else {
			throw new UnsupportedOperationException(
					"you can call this method only for AbsListView.CHOICE_MODE_SINGLE dialog");
		}
	}

	@SuppressLint("NewApi")
	public SparseBooleanArray getCheckedItemPositions() {
		if (getListView().getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
			return getListView().getCheckedItemPositions();
		} else {
			throw new UnsupportedOperationException(
					"you can call this method only for AbsListView.CHOICE_MODE_MULTIPLE dialog");
		}
	}
	
}
