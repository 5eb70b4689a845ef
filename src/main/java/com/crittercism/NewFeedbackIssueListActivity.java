/*
 * Shows a filterable, paged list of feedback issues. When feedback loads, it splits the items into
 * latest and most-common lists and builds one flat row list of headers, feedback items and
 * buttons, which it hands to the list adapter. A spinner of five issue types drives IssueFilter,
 * which narrows both lists by issue-type tag and rebuilds the rows. The paging buttons rebuild
 * rows from the adapter's filtered lists at 20 common issues per page. The page number, filter tag
 * and shouldRefresh flag are shared with the base activity, and refreshList uses them to decide
 * whether to reset to page one with all issues or to reapply the current filter.
 */
package com.crittercism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crittercism.app.Crittercism;

import crittercism.android.BorderShapeDrawable;
import crittercism.android.ButtonItem;
import crittercism.android.FeedbackItem;
import crittercism.android.FeedbackListActivity;
import crittercism.android.FeedbackListAdapter;
import crittercism.android.HeaderItem;
import crittercism.android.ListItem;
import crittercism.android.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

public class NewFeedbackIssueListActivity extends FeedbackListActivity
{
	/**
	 * List adapter that keeps the currently filtered latest and common issues next to the rows it
	 * shows, so the paging buttons can rebuild rows without losing the active filter.
	 */
	final class IssueListAdapter extends FeedbackListAdapter implements Filterable
	{
		/**
		 * Created on the first getFilter call and reused after that, so every filter request goes
		 * through the same IssueFilter.
		 */
		private Filter cachedFilter = null;

		/**
		 * Common issues that pass the current filter. The filter and the setters replace this with
		 * a new Vector instead of filling it in place.
		 */
		private Vector commonIssues = null;

		private Vector latestIssues = null;

		final class IssueFilter extends Filter
		{
			public IssueFilter()
			{
			}

			@Override
			public final FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults filterResults = new FilterResults();
				// Both lists are emptied before the branch. A null constraint, or a tag that no
				// item carries, therefore yields empty lists, and buildListItems puts placeholder
				// rows in their place.
				commonIssues.clear();
				latestIssues.clear();
				int i = 0;
				if (constraint != null)
				{
					if (constraint.equals("all"))
					{
						commonIssues = new Vector(allCommonIssues);
						latestIssues = new Vector(allLatestIssues);
					}
					else
					{
						// Items without an issue type are listed under "other"
						int j = 0;
						for (; j < allCommonIssues.size(); j++)
						{
							FeedbackItem feedbackItem = (FeedbackItem) allCommonIssues.get(j);
							if (feedbackItem.getIssueType().equals(constraint))
								commonIssues.add(feedbackItem);
							else if (feedbackItem.getIssueType().equals("") &&
									constraint.equals("other"))
								commonIssues.add(feedbackItem);
						}

						for (; i < allLatestIssues.size(); i++)
						{
							FeedbackItem feedbackItem = (FeedbackItem) allLatestIssues.get(i);
							if (feedbackItem.getIssueType().equals(constraint))
								latestIssues.add(feedbackItem);
							else if (feedbackItem.getIssueType().equals("") &&
									constraint.equals("other"))
								latestIssues.add(feedbackItem);
						}
					}
				}
				// buildListItems may also clamp currentPage when the filtered common list is
				// shorter than the current page assumes.
				Vector listItems = buildListItems(latestIssues, commonIssues);
				filterResults.count = listItems.size();
				filterResults.values = listItems;
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			public final void publishResults(CharSequence constraint, FilterResults filterResults)
			{
				// Runs on the UI thread with the rows from performFiltering. The adapter is
				// cleared and notified, then refilled and notified again.
				clearItems();
				notifyDataSetChanged();
				addItems((Vector) filterResults.values);
				notifyDataSetChanged();

				// The progress bar is set to View.GONE once any result arrives.
				ProgressBar progressBar =
					(ProgressBar) findViewById(48);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);

				// The spinner is View.INVISIBLE as set in createHeaderView, so the first published
				// result is what reveals the spinner and the list.
				if (issueTypeSpinner.getVisibility() == View.INVISIBLE)
				{
					issueTypeSpinner.setVisibility(View.VISIBLE);
					ListView listView = (ListView) findViewById(41);
					listView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Starts from copies of the base activity's full common and latest lists, so the adapter
		 * shows every issue until a filter runs.
		 */
		public IssueListAdapter(Context context, Vector vector)
		{
			super(context, vector);
			commonIssues = new Vector(allCommonIssues);
			latestIssues = new Vector(allLatestIssues);
		}

		public final Vector getCommonIssues()
		{
			return commonIssues;
		}

		public final Vector getLatestIssues()
		{
			return latestIssues;
		}

		@Override
		public final Filter getFilter()
		{
			if (cachedFilter == null)
				cachedFilter = new IssueFilter();
			return cachedFilter;
		}

		/**
		 * Clears the old Vector, then keeps a fresh copy of the argument. Later changes to the
		 * caller's Vector therefore do not reach the adapter.
		 */
		public final void setCommonIssues(Vector vector)
		{
			commonIssues.clear();
			commonIssues = new Vector(vector);
		}

		public final void setLatestIssues(Vector vector)
		{
			latestIssues.clear();
			latestIssues = new Vector(vector);
		}
	}

	/**
	 * Spinner adapter over a fixed list of issue-type labels. Each built view carries the matching
	 * filter tag as its view tag.
	 */
	final class IssueTypeAdapter extends ArrayAdapter
	{
		private ArrayList labels = new ArrayList();

		public IssueTypeAdapter(ArrayList arraylist)
		{
			super(NewFeedbackIssueListActivity.this, 0, arraylist);
			labels = arraylist;
		}

		@Override
		public final int getCount()
		{
			return labels.size();
		}

		@Override
		public final View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			TextView text;
			// A recycled drop-down view is reused only when it already shows the label for this
			// position. Otherwise a new TextView is built with its text, tag and style.
			if(convertView != null && (convertView == null || ((TextView) convertView).getText()
					.equals(labels.get(position))))
				text = (TextView) convertView;

			else
			{
				text = new TextView(NewFeedbackIssueListActivity.this);
				String label = (String) labels.get(position);
				text.setText(label);
				// The label-to-tag mapping matches the tag array in onItemSelected and the
				// selection indexes in refreshList, so all three must change together.
				if(label.equals("Show All Issues"))
					text.setTag("all");
				else
				{
					if(label.equals("App is Crashing"))
						text.setTag("crashes");
					else if(label.equals("App is Slow"))
						text.setTag("slow");
					else if(label.equals("App Freezes"))
						text.setTag("freezing");
					else if(label.equals("Other"))
						text.setTag("other");
				}

				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler.dpToPx(20));
				text.setTextColor(Color.BLACK);
				text.setGravity(Gravity.CENTER);
			}

			text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return text;
		}

		@Override
		public final Object getItem(int position)
		{
			return null;
		}

		@Override
		public final long getItemId(int position)
		{
			return 0L;
		}

		@Override
		public final int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			// A new TextView is built only when no view is recycled. A recycled view is returned
			// unchanged.
			TextView text = (TextView) convertView;
			if (convertView == null)
			{
				text = new TextView(NewFeedbackIssueListActivity.this);
				String label = (String) labels.get(position);
				text.setText(label);
				if(label.equals("Show All Issues"))
					text.setTag("all");
				else if(label.equals("App is Crashing"))
					text.setTag("crashes");
				else if(label.equals("App is Slow"))
					text.setTag("slow");
				else if(label.equals("App Freezes"))
					text.setTag("freezing");
				else if(label.equals("Other"))
					text.setTag("other");
				// Both branches set the same wrap-content layout. Only the text size differs: 15
				// dp on small screens and 20 dp otherwise.
				if (Crittercism.isSmallScreen())
				{
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler.dpToPx(15));
					text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				} else
				{
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeScaler.dpToPx(20));
					text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				text.setTextColor(-1644826);
				text.setGravity(Gravity.CENTER);
			}
			return text;
		}

		@Override
		public final int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public final boolean hasStableIds()
		{
			return true;
		}

		@Override
		public final boolean isEmpty()
		{
			return getCount() == 0;
		}

		/**
		 * Observers are not stored, so the spinner is never told about data changes. The labels
		 * are fixed once the adapter is constructed.
		 */
		@Override
		public final void registerDataSetObserver(DataSetObserver dsobserver)
		{
		}

		@Override
		public final void unregisterDataSetObserver(DataSetObserver dsobserver)
		{
		}
	}

	/**
	 * Assigned only in onCreate, always as an IssueListAdapter, which is why the casts below hold.
	 */
	private FeedbackListAdapter issueAdapter = null;

	private Spinner issueTypeSpinner = null;

	/**
	 * Used for dpToPx conversions when sizing text, padding and corner radii.
	 */
	private Crittercism sizeScaler = Crittercism.getInstance();

	/**
	 * Holds the load failure so the runnable on the UI thread can choose the dialog message. It is
	 * cleared after the dialog is shown.
	 */
	private Exception lastError = null;

	@Override
	protected final View createHeaderView()
	{
		LinearLayout linearlayout = new LinearLayout(this);
		linearlayout.setId(1);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearlayout.setLayoutParams(layout_params);
		linearlayout.setPadding(0, 0, 0, sizeScaler.dpToPx(5));
		TextView title = new TextView(this);
		title.setId(40);
		String titleString = "Filter by Issue Type:";
		title.setText(titleString);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		if (Crittercism.isSmallScreen())
		{
			int titleSize = sizeScaler.dpToPx(15);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			int titleHeight = sizeScaler.dpToPx(25);
			title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
		} else
		{
			int titleSize = sizeScaler.dpToPx(20);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			int titleHeight = sizeScaler.dpToPx(50);
			title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
		}
		issueTypeSpinner = new Spinner(this);
		int buttonDrawableId = android.R.drawable.btn_default;
		issueTypeSpinner.setBackgroundResource(buttonDrawableId);
		if (Crittercism.isSmallScreen())
		{
			int spinnerPadding = sizeScaler.dpToPx(30);
			// The spinner spans the screen width minus the pixel value of 30 dp. For example, a
			// 480-pixel-wide screen where dpToPx(30) returns 45 gives a 435-pixel spinner.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int spinnerWidth = screenWidth - spinnerPadding;
			int spinnerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(spinnerWidth, spinnerHeight);
			spinnerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// BELOW is anchored to the title's id 40 set above.
			spinnerLayoutParams.addRule(RelativeLayout.BELOW, 40);
			issueTypeSpinner.setLayoutParams(spinnerLayoutParams);
			int cornerRadius = sizeScaler.dpToPx(10);
			float[] cornerRadii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius};
			RoundRectShape roundRectShape = new RoundRectShape(cornerRadii, null, null);
			BorderShapeDrawable bgDrawable = new BorderShapeDrawable(roundRectShape);
			android.graphics.Paint bgPaint0 = bgDrawable.getPaint();
			float bgPaint0StartX = 0.0F;
			float bgPaint0StartY = 0.0F;
			// The spinner has not been laid out yet, so getWidth() returns 0 here. Each gradient
			// therefore runs straight down from the top edge over the given height.
			float bgPaint0EndX = issueTypeSpinner.getWidth();
			int buttonHeight = sizeScaler.dpToPx(100);
			float bgPaint0EndY = buttonHeight;
			int[] colors = {-1644826, -16777216};
			// The color changes between the start and a tenth of the gradient length, and the
			// second color holds for the rest. REPEAT tiles this band every gradient length.
			float[] positions = {0.0F, 0.1F};
			Shader.TileMode tileMode = Shader.TileMode.REPEAT;
			LinearGradient bgPaint0Shader = new LinearGradient(bgPaint0StartX, bgPaint0StartY,
					bgPaint0EndX, bgPaint0EndY, colors, positions, tileMode);
			bgPaint0.setShader(bgPaint0Shader);
			android.graphics.Paint bgPaint1 = bgDrawable.getSecondaryPaint();
			float bgPaint1StartX = 0.0F;
			float bgPaint1StartY = 0.0F;
			float bgPaint1EndX = issueTypeSpinner.getWidth();
			int secondaryButtonHeight = sizeScaler.dpToPx(50);
			float bgPaint1EndY = secondaryButtonHeight;
			int[] secondaryColors = {-6710887, -16777216};
			float[] secondaryPositions = {0.0F, 0.1F};
			Shader.TileMode secondaryTileMode = Shader.TileMode.REPEAT;
			LinearGradient bgPaint1Shader = new LinearGradient(bgPaint1StartX,
					bgPaint1StartY, bgPaint1EndX, bgPaint1EndY, secondaryColors,
					secondaryPositions, secondaryTileMode);
			bgPaint1.setShader(bgPaint1Shader);
			issueTypeSpinner.setBackgroundDrawable(bgDrawable);
		} else
		{
			int spinnerPadding = sizeScaler.dpToPx(30);
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int spinnerWidth = screenWidth - spinnerPadding;
			int spinnerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(spinnerWidth, spinnerHeight);
			spinnerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			spinnerLayoutParams.addRule(RelativeLayout.BELOW, 40);
			issueTypeSpinner.setLayoutParams(spinnerLayoutParams);
			// The only difference from the small-screen branch is the larger 20 dp corner radius.
			int cornerRadius = sizeScaler.dpToPx(20);
			float[] cornerRadii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius};
			RoundRectShape roundRectShape = new RoundRectShape(cornerRadii, null, null);
			BorderShapeDrawable bgDrawable = new BorderShapeDrawable(roundRectShape);
			android.graphics.Paint bgPaint0 = bgDrawable.getPaint();
			float bgPaint0StartX = 0.0F;
			float bgPaint0StartY = 0.0F;
			float bgPaint0EndX = issueTypeSpinner.getWidth();
			int buttonHeight = sizeScaler.dpToPx(100);
			float bgPaint0EndY = buttonHeight;
			int[] colors = {-1644826, -16777216};
			float[] positions = {0.0F, 0.1F};
			Shader.TileMode tileMode = Shader.TileMode.REPEAT;
			LinearGradient bgPaint0Shader = new LinearGradient(bgPaint0StartX, bgPaint0StartY,
					bgPaint0EndX, bgPaint0EndY, colors, positions, tileMode);
			bgPaint0.setShader(bgPaint0Shader);
			android.graphics.Paint bgPaint1 = bgDrawable.getSecondaryPaint();
			float bgPaint1StartX = 0.0F;
			float bgPaint1StartY = 0.0F;
			float bgPaint1EndX = issueTypeSpinner.getWidth();
			int secondaryButtonHeight = sizeScaler.dpToPx(50);
			float bgPaint1EndY = secondaryButtonHeight;
			int[] secondaryColors = {-6710887, -16777216};
			float[] secondaryPositions = {0.0F, 0.1F};
			Shader.TileMode secondaryTileMode = Shader.TileMode.REPEAT;
			LinearGradient bgPaint1Shader = new LinearGradient(bgPaint1StartX,
					bgPaint1StartY, bgPaint1EndX, bgPaint1EndY, secondaryColors,
					secondaryPositions, secondaryTileMode);
			bgPaint1.setShader(bgPaint1Shader);
			issueTypeSpinner.setBackgroundDrawable(bgDrawable);
		}
		String spinnerPromptString = "Filter By Issue Type";
		issueTypeSpinner.setPrompt(spinnerPromptString);
		// The spinner starts invisible. publishResults shows it and the list after the first filter
		// result.
		issueTypeSpinner.setVisibility(View.INVISIBLE);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.addView(title);
		relativeLayout.addView(issueTypeSpinner);
		linearlayout.addView(relativeLayout);
		return linearlayout;
	}

	/**
	 * Builds the rows for one page. Page 1 starts with "Latest Issues" and at most two latest
	 * items. Every page then has the common-issues header, up to 20 common issues, a count header,
	 * previous and next buttons as needed, a report button and an empty trailing header.
	 */
	protected final Vector buildListItems(Vector latestItems, Vector commonItems)
	{
		Vector listItems;
		listItems = new Vector();
		if (currentPage == 1)
		{
			HeaderItem latestTitle =
				new HeaderItem("Latest Issues");
			listItems.add(latestTitle);
			if (latestItems.size() > 0)
			{
				// Only the first two latest issues are shown. An empty list gets a blank
				// FeedbackItem as a placeholder row.
				for (int index = 0; index < Math.min(latestItems.size(), 2); index++)
				{
					FeedbackItem latestFeedbackItem =
							(FeedbackItem) latestItems.get(index);
					listItems.add(latestFeedbackItem);
				}

			} else
			{
				FeedbackItem latestEmpty = new FeedbackItem();
				listItems.add(latestEmpty);
			}
		}
		// Clamp the page to the last one that still has items
		if ((currentPage - 1) * 20 > commonItems.size())
		{
			// For example, with 45 common issues and currentPage 5, the start index 80 is past the
			// end, so the page becomes ceil(45 / 20.0) = 3. An empty list resets the page to 1.
			if (commonItems.size() > 0)
			{
				currentPage = (int) Math.ceil(commonItems.size() / 20.0);
			} else
			{
				currentPage = 1;
			}
		}
		HeaderItem commonIssuesTitle = new HeaderItem("Most Common Issues");
		listItems.add(commonIssuesTitle);
		if (commonItems.size() > 0)
		{
			// Page p covers indexes (p-1)*20 up to but not including min(size, p*20). With 45
			// items, page 3 covers indexes 40 to 44.
			for (int startIndex = (currentPage - 1) * 20; startIndex < Math.min(
					commonItems.size(), currentPage * 20); startIndex++)
			{
				FeedbackItem commonFeedbackItem = (FeedbackItem) commonItems.get(startIndex);
				listItems.add(commonFeedbackItem);
			}
		} else
		{
			FeedbackItem commonFeedbackItemEmpty = new FeedbackItem();
			listItems.add(commonFeedbackItemEmpty);
		}
		// With 45 issues on page 3 the header reads "Viewing 41-45 of 45 issues.", and with none
		// it reads "Viewing 0 issues.".
		String headerString = new String();
		if (commonItems.isEmpty())
		{
			String mostCommonIssuesViewing = "Viewing 0";
			headerString += mostCommonIssuesViewing;
		} else
		{
			int fromNumber = (currentPage - 1) * 20 + 1;
			String mostCommonIssuesViewingFrom = "Viewing "
					+ Integer.toString(fromNumber) + "-";
			headerString += mostCommonIssuesViewingFrom;
			int untilNumber = Math.min(commonItems.size(), currentPage * 20);
			String mostCommonIssuesViewingUntilOf = Integer
					.toString(untilNumber)
					+ " of " + Integer.toString(commonItems.size());
			headerString += mostCommonIssuesViewingUntilOf;
		}
		// The singular form is used only for exactly one issue, as in "Viewing 1-1 of 1 issue.".
		if (commonItems.size() == 1)
		{
			String mostCommonIssuesOne = " issue.";
			headerString += mostCommonIssuesOne;
		} else
		{
			String mostCommonIssuesMany = " issues.";
			headerString += mostCommonIssuesMany;
		}
		HeaderItem mostCommonIssuesHeader = new HeaderItem(headerString);
		listItems.add(mostCommonIssuesHeader);
		if (currentPage > 1)
		{
			String previous20IssuesLabel = "Show Previous 20 Issues";
			ButtonItem previous20Issues = new ButtonItem(previous20IssuesLabel);
			View.OnClickListener previous20IssuesListener =
					new android.view.View.OnClickListener()
					{
						@Override
						public final void onClick(View view)
						{
							// Moves back one page, then rebuilds from the adapter's filtered lists
							// rather than the full ones, so the active issue-type filter stays in
							// effect.
							int currentPage = getCurrentPage();
							int previousPage = currentPage - 1;
							setCurrentPage(previousPage);
							Vector latestIssues =
									((IssueListAdapter) issueAdapter)
											.getLatestIssues();
							Vector commonIssues =
									((IssueListAdapter) issueAdapter)
											.getCommonIssues();
							Vector listItems =
									buildListItems(latestIssues,
											commonIssues);
							issueAdapter.clearItems();
							issueAdapter.notifyDataSetChanged();
							issueAdapter.addItems(listItems);
							issueAdapter.notifyDataSetChanged();
						}

					};
			previous20Issues.onClickListener = previous20IssuesListener;
			listItems.add(previous20Issues);
		}
		// A next button appears only while issues remain past this page. Its label depends on how
		// many remain.
		if (currentPage * 20 < commonItems.size())
		{
			ButtonItem next20Issues = new ButtonItem();
			View.OnClickListener next20IssuesListener = new android.view.View.OnClickListener()
			{
				@Override
				public final void onClick(View view)
				{
					int currentPage = getCurrentPage();
					int nextPage = currentPage + 1;
					setCurrentPage(nextPage);
					Vector latestIssues = ((IssueListAdapter) issueAdapter)
							.getLatestIssues();
					Vector commonIssues = ((IssueListAdapter) issueAdapter)
							.getCommonIssues();
					Vector listItems = buildListItems(
							latestIssues, commonIssues);
					issueAdapter.clearItems();
					issueAdapter.notifyDataSetChanged();
					issueAdapter.addItems(listItems);
					issueAdapter.notifyDataSetChanged();
				}
			};
			next20Issues.onClickListener = next20IssuesListener;
			// With 45 issues, page 1 leaves 25 and shows "Show Next 20 Issues". Page 2 leaves 5
			// and shows "Show Final 5 Issues". Exactly one remaining issue shows "Show Final
			// Issue".
			if (commonItems.size() - currentPage * 20 > 20)
			{
				next20Issues.label = "Show Next 20 Issues";
				listItems.add(next20Issues);
			} else
			{
				int remainingIssues = commonItems.size() - currentPage * 20;
				if (remainingIssues > 1)
				{
					next20Issues.label = "Show Final "
							+ Integer.toString(remainingIssues) + " Issues";
					listItems.add(next20Issues);
				} else
				{
					next20Issues.label = "Show Final Issue";
					listItems.add(next20Issues);
				}
			}
		}
		ButtonItem report = new ButtonItem("Report a New Issue");
		View.OnClickListener reportClickListener =
			new android.view.View.OnClickListener()
			{
				@Override
				public final void onClick(View view)
				{
					// Set so that, when the list refreshes after this screen returns, it resets to
					// page one with all issues shown.
					shouldRefresh = true;
					Intent i = new Intent(NewFeedbackIssueListActivity.this,
							NewFeedbackCreateActivity.class);
					String categoryExtra = "category";
					i.putExtra(categoryExtra, category);
					int requestCode = 1;
					startActivityForResult(i, requestCode);
				}
			};
		report.onClickListener = reportClickListener;
		listItems.add(report);
		// Closes every row list, after the report button.
		HeaderItem empty = new HeaderItem("");
		listItems.add(empty);
		return listItems;
	}

	@Override
	protected final void onFeedbackLoaded(Vector issues, Exception ex)
	{
		// Handles the result of a feedback load. On success it appends the new items, derives the
		// latest and common lists, wires the list view and spinner, and refreshes the rows. On
		// failure it reports the error and shows a dialog that closes the activity.
		loadTask = null;
		if(ex == null)
		{
			// New issues are appended to allItems, and both derived lists are rebuilt from the
			// whole accumulated set.
			allItems.addAll(issues);
			allCommonIssues = extractCommonIssues(allItems);
			allLatestIssues = extractLatestIssues(allItems);
			ListView listView = (ListView) findViewById(41);
			listView.setAdapter(issueAdapter);
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
			{
				@Override
				public final void onItemClick(AdapterView parent, View view, int position, long id)
				{
					// Only feedback rows react to a tap. Headers and buttons are ignored, and so
					// are feedback items whose id is empty.
					if(((ListItem) view.getTag()).getItemType() ==
						ListItem.ItemType.FEEDBACK_ITEM)
					{
						// Cleared so that returning from the details screen keeps the current page
						// and filter.
						shouldRefresh = false;
						FeedbackItem feedbackItem = (FeedbackItem) view.getTag();
						if(!feedbackItem.getFeedbackId().equals(""))
						{
							Intent intent = new Intent(NewFeedbackIssueListActivity.this,
								NewFeedbackItemDetailsActivity.class);
							intent.putExtra("feedbackitem", feedbackItem);
							JSONObject userInfo = new JSONObject();
							String feedbackId = feedbackItem.getFeedbackId();
							if(userInfoList.size() > 0)
							{
								// Looks up the stored vote and flag state for this item. The
								// stored id is checked against the tapped id before anything is
								// copied, and any exception from the lookup is ignored.
								int feedbackIndex = indexOfFeedback(feedbackId);
								try
								{
									JSONObject feedbackEntry = (JSONObject) userInfoList.get(feedbackIndex);
									String storedFeedbackId = feedbackEntry.getString("feedbackId");
									if(storedFeedbackId.equals(feedbackId))
									{
										int votedUp = feedbackEntry.getInt("votedUp");
										userInfo.put("votedUp", votedUp);
										int itemFlagged = feedbackEntry.getInt("itemFlagged");
										userInfo.put("itemFlagged", itemFlagged);
									}
								}
								catch(Exception ignoredException)
								{
								}
							}

							// When nothing is found, an empty JSON object is passed, which
							// serializes as "{}".
							intent.putExtra("userInfo", userInfo.toString());
							selectedItem = feedbackItem;
							int requestCode = 1;
							startActivityForResult(intent, requestCode);
						}
					}
				}
			});
			// The label order fixes the spinner positions 0 to 4 that onItemSelected and
			// refreshList rely on.
			ArrayList apps = new ArrayList();
			String app0 = "Show All Issues";
			apps.add(app0);
			String app1 = "App is Crashing";
			apps.add(app1);
			String app2 = "App is Slow";
			apps.add(app2);
			String app3 = "App Freezes";
			apps.add(app3);
			String app4 = "Other";
			apps.add(app4);
			IssueTypeAdapter adapter = new IssueTypeAdapter(apps);
			issueTypeSpinner.setAdapter(adapter);
			issueTypeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
				@Override
				public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
				{
					// Position i indexes the same order as the labels, so position 2 ("App is
					// Slow") selects the tag "slow".
					String s = new String[] {"all", "crashes", "slow", "freezing", "other"}[i];
					setFilterTag(s);
					((IssueListAdapter) issueAdapter).getFilter().filter(getFilterTag());
				}

				@Override
				public final void onNothingSelected(AdapterView adapterview)
				{
				}
			});
			String emptyString = new String();
			// A filter tag that was never set defaults to "all" before the list is refreshed.
			if(getFilterTag().equals(emptyString))
			{
				String typeAllIssues = "all";
				setFilterTag(typeAllIssues);
			}
			refreshList(shouldRefresh);
		} else
		{
			lastError = ex;
			FeedbackListActivity.ErrorReporter lastErrorRunnable =
				new FeedbackListActivity.ErrorReporter(ex);
			// The error is reported on a separate thread, and the dialog is built on the UI
			// thread.
			Thread t =
				new Thread(lastErrorRunnable);
			t.start();
			runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					AlertDialog.Builder ab = new AlertDialog.Builder(NewFeedbackIssueListActivity.this);
					android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							// Dismissing the dialog leaves the screen with RESULT_CANCELED.
							dialog.cancel();
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					};
					String errorMessage;
					// Network and IO failures get a message asking for a connection. Every other
					// exception gets a generic retry message.
					if((lastError instanceof NetworkException) || (lastError instanceof IOException)) {
						 errorMessage = "Request for feedback failed.  Please make sure your device is connected to the Internet, and try again later.";
						 ab.setMessage(errorMessage);
					} else
					{
						errorMessage = "Error requesting feedback!  Please try again later.";
						ab.setMessage(errorMessage);
					}
					String buttonLabelOK = "OK";
					ab.setNeutralButton(buttonLabelOK, onClickListener);
					alertDialog = ab.create();
					alertDialog.show();
					// Cleared after the dialog is shown, so a later failure starts without the
					// previous error.
					lastError = null;
				}
			});
		}
	}

	/**
	 * Resets the adapter's lists to the full lists, then either returns to page one with all
	 * issues shown, or redraws the rows and reapplies the saved filter tag.
	 */
	@Override
	protected final void refreshList(boolean refresh)
	{
		((IssueListAdapter) issueAdapter).setLatestIssues(allLatestIssues);
		((IssueListAdapter) issueAdapter).setCommonIssues(allCommonIssues);
		if (refresh)
		{
			// With refresh set, the page, filter tag and spinner all go back to their starting
			// values, and the flag is cleared so the next refresh keeps the user's place.
			currentPage = 1;
			String filterAllIssues = "all";
			setFilterTag(filterAllIssues);
			issueTypeSpinner.setSelection(0);
			Vector refreshedListItems = buildListItems(
					allLatestIssues, allCommonIssues);
			issueAdapter.clearItems();
			issueAdapter.notifyDataSetChanged();
			issueAdapter.addItems(refreshedListItems);
			issueAdapter.notifyDataSetChanged();
			shouldRefresh = false;
		} else
		{
			// Rows are first built from the full lists. The filter call below then replaces them
			// asynchronously with the filtered rows.
			Vector sortListItems = buildListItems(allLatestIssues,
					allCommonIssues);
			issueAdapter.clearItems();
			issueAdapter.notifyDataSetChanged();
			issueAdapter.addItems(sortListItems);
			issueAdapter.notifyDataSetChanged();
			String filterTypeAllIssues = "all";
			if (getFilterTag().equals(filterTypeAllIssues))
			{
				issueTypeSpinner.setSelection(0);
			} else if (getFilterTag().equals("crashes"))
			{
				issueTypeSpinner.setSelection(1);
			} else if (getFilterTag().equals("slow"))
			{
				issueTypeSpinner.setSelection(2);
			} else if (getFilterTag().equals("freezing"))
			{
				issueTypeSpinner.setSelection(3);
			} else
			{
				// Any tag other than the four checked above selects position 4, "Other".
				issueTypeSpinner.setSelection(4);
			}
			((IssueListAdapter) issueAdapter).getFilter().filter(getFilterTag());
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data)
	{
		// Only the base class handling runs. Both the report and the details launches use request
		// code 1.
		super.onActivityResult(reqCode, resCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The adapter starts with no rows and copies of the base class's full lists at this point.
		// It must exist before onFeedbackLoaded attaches it to the list view.
		IssueListAdapter issueListAdapter =
			new IssueListAdapter(this, new Vector());
		issueAdapter = issueListAdapter;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The result is set to Activity.RESULT_OK before the default Back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(Activity.RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
}
