/*
 * Loads one poll or survey from the server by id, lets the user answer it, and then shows its
 * results. onCreate reads the "POLL" and "ENDED" arguments, and onViewCreated binds the views and
 * calls fetchDetails. detailsListener parses the reply into a fresh Poll, which replaces the
 * field, and then fillInfo builds the screen: charts or radio buttons for type-1 polls, and a
 * question list or an ended/taken message for everything else. Answers go out through submitPoll
 * or submitSurvey. Both use submitListener, which calls fetchDetails again on success so the
 * screen is rebuilt from the new server state.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.Answer;
import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.model.PollOption;
import com.dalvavik.aptdlearninghub.model.PollQuestion;
import com.dalvavik.aptdlearninghub.model.PollResponse;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.SurveyDetailRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.StoredPref;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every progress-bar and navigation call casts getActivity() to MainActivity, so the fragment must
 * be hosted by that activity.
 */
public class SurveyDetailFragment extends BaseFragment {

	private ColumnChartView detailSurveyCCV;
	private ImageView detailSurveyIV1;
	private LinearLayout detailSurveyLL1;
	private LinearLayout detailSurveyLL2;
	private LinearLayout detailSurveyLL3;
	private PieChartView detailSurveyPCV;
	private RadioGroup detailSurveyRG1;
	private RecyclerView detailSurveyRV1;
	private TextView detailSurveyTV1;
	private TextView detailSurveyTV2;
	private TextView detailSurveyTV3;
	private Button detailSurveyBt1, detailSurveyBt2;
	/**
	 * Holds one completion flag per survey question, set through updateState. It is allocated only
	 * when an untaken, unended survey is drawn.
	 */
	private boolean[] state;
	/**
	 * Comes from the "ENDED" argument and, like poll_taken, switches both poll and survey to their
	 * read-only views.
	 */
	private boolean isEnded = false;
	/**
	 * Starts as the argument's poll but is replaced by detailsListener, so afterwards only the
	 * fields parsed there are set.
	 */
	private Poll poll;
	/**
	 * Holds the choice from the most recently checked radio button's tag, and stays null until one
	 * is checked.
	 */
	private PollResponse pollResponse;
	/**
	 * Indexed by question position, matching state. Slots stay null until addAnswer fills them.
	 */
	private Answer[] answersArray;
	/**
	 * Option i uses colors[i % colors.length], so a ninth option reuses the first colour; chart
	 * and legend use the same index so they match.
	 */
	private String[] colors = {"#ec407a", "#7e57c2", "#42a5f5", "#26a69a", "#9ccc65", "#ffca28", "#e91e63", "#78909c"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "POLL" key leaves poll null, which onViewCreated reports with a toast instead
		// of fetching.
		poll = getArguments().getParcelable("POLL");
		isEnded = getArguments().getBoolean("ENDED");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is not called and the host's actions would stay
		// visible.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_survey_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		detailSurveyBt1 = view.findViewById(R.id.detailSurveyBt1);
		detailSurveyBt2 = view.findViewById(R.id.detailSurveyBt2);
		detailSurveyCCV = view.findViewById(R.id.detailSurveyCCV);
		detailSurveyIV1 = view.findViewById(R.id.detailSurveyIV1);
		detailSurveyLL1 = view.findViewById(R.id.detailSurveyLL1);
		detailSurveyLL2 = view.findViewById(R.id.detailSurveyLL2);
		detailSurveyLL3 = view.findViewById(R.id.detailSurveyLL3);
		detailSurveyPCV = view.findViewById(R.id.detailSurveyPCV);
		detailSurveyRG1 = view.findViewById(R.id.detailSurveyRG1);
		detailSurveyRV1 = view.findViewById(R.id.detailSurveyRV1);
		detailSurveyTV1 = view.findViewById(R.id.detailSurveyTV1);
		detailSurveyTV2 = view.findViewById(R.id.detailSurveyTV2);
		detailSurveyTV3 = view.findViewById(R.id.detailSurveyTV3);

		// Only the id of the argument's poll is used; everything drawn comes from the fetched
		// details.
		if (poll != null) {
			fetchDetails(poll.getPoll_id());
		} else {
			Toast.makeText(getActivity(), "poll is NULL", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides six host actions after the superclass has built the menu; action_message is not
		// hidden and is the only item handled here.
		super.onCreateOptionsMenu(menu, inflater);
		menu.findItem(R.id.action_add).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_like).setVisible(false);
		menu.findItem(R.id.action_unlike).setVisible(false);
		menu.findItem(R.id.action_done).setVisible(false);
		menu.findItem(R.id.action_reload).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The message action opens PrivateFragment2 through MainActivity.navigateTo; every
			// other item falls through to the superclass.
			case R.id.action_message:
				((MainActivity) getActivity()).navigateTo(new PrivateFragment2(), true);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void fetchDetails(int poll_id) {

		// The progress bar shown here is hidden again by detailsListener or errorListener,
		// whichever Volley calls.
		if (getActivity() != null)
			((MainActivity) getActivity()).showProgressBar(getView(), true);

		// The poll id goes in the path, while the user id travels in the JSON body.
		String url = "https://www.portal.example/public/api/survey/getDetails/" + poll_id;
		// Final so the anonymous request's getBody can read it when Volley sends the request.
		final JSONObject input = new JSONObject();

		try {
			input.put("user_id", StoredPref.getInstance(getActivity()).getUserID());

			// Overriding getBody and getBodyContentType makes the POST carry the raw JSON object
			// instead of form parameters.
			StringRequest getDetailsRequest = new StringRequest(Request.Method.POST, url, detailsListener, errorListener) {
				@Override
				public byte[] getBody() throws AuthFailureError {
					return input.toString().getBytes();
				}

				@Override
				public String getBodyContentType() {
					return "application/json; charset=utf-8";
				}
			};
			AppSingleton.getInstance(getActivity()).addToRequestQueue(getDetailsRequest);

		} catch (JSONException e) {
			// A JSONException can only come from put, and in that case no request is queued.
			e.printStackTrace();
		}
	}

	/**
	 * Sends the single option chosen in the radio group. The body holds a one-element list of the
	 * poll's first question and the chosen option id, under the key "answers".
	 */
	private void submitPoll() {
		// Does nothing until a radio button has been checked; Bt1 is enabled by the group listener
		// in fillInfo once a choice exists.
		if (pollResponse != null) {

			// Echoes the poll title, question text and option text in a toast before sending.
			String output = pollResponse.getPoll().getPoll_title() + "\n" + pollResponse.getQuestion().getQuestion() + "\n" + pollResponse.getOption().getOption();
			Toast.makeText(getActivity(), output, Toast.LENGTH_SHORT).show();

			JSONObject input = new JSONObject();

			try {

				JSONArray answerList = new JSONArray();
				JSONObject answer = new JSONObject();
				answer.put("question_id", pollResponse.getQuestion().getQuestion_id());
				answer.put("question_type", pollResponse.getQuestion().getQuestion_type());
				// The submitted answer is the option id, not the option text.
				answer.put("answer", pollResponse.getOption().getOption_id());
				answerList.put(answer);

				input.put("user_id", StoredPref.getInstance(getActivity()).getUserID());
				input.put("poll_id", pollResponse.getPoll().getPoll_id());
				input.put("poll_type", pollResponse.getPoll().getPoll_type());
				input.put("answers", answerList);
				Log.i("SURVEY", input.toString());

				if (getActivity() != null)
					((MainActivity) getActivity()).showProgressBar(getView(), true);
				// Uses the same endpoint and submitListener as submitSurvey, so a success reloads
				// the details in both cases.
				StringRequest submitPollRequest = new StringRequest(Request.Method.POST, "https://www.portal.example/public/api/survey/submitResponse", submitListener, errorListener) {
					@Override
					public byte[] getBody() throws AuthFailureError {
						return input.toString().getBytes();
					}

					@Override
					public String getBodyContentType() {
						return "application/json; charset=utf-8";
					}
				};
				AppSingleton.getInstance(getActivity()).addToRequestQueue(submitPollRequest);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Attached to every radio button built in fillInfo. Only the newly checked button's tag is
	 * stored; unchecks are ignored, so the latest choice wins.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				pollResponse = (PollResponse) buttonView.getTag();
			}
		}
	};

	/**
	 * Sends one answer entry per question, in question order, from answersArray. Bt2 is enabled
	 * only when updateState finds every state flag true.
	 */
	private void submitSurvey() {
		JSONObject input = new JSONObject();

		try {

			JSONArray answerList = new JSONArray();
			// answersArray's length equals the number of questions, so each question yields
			// exactly one array entry.
			for (int i = 0, length = answersArray.length; i < length; i++) {
				JSONObject answer = new JSONObject();
				Answer savedAnswer = answersArray[i];
				answer.put("question_id", savedAnswer.getQuestion_id());
				answer.put("question_type", savedAnswer.getQuestion_type());
				answer.put("answer", savedAnswer.getAnswer());
				answerList.put(answer);
			}

			input.put("user_id", StoredPref.getInstance(getActivity()).getUserID());
			// Poll id and type come from the fetched poll, which detailsListener set before
			// fillInfo wired this button.
			input.put("poll_id", poll.getPoll_id());
			input.put("poll_type", poll.getPoll_type());
			input.put("answers", answerList);
			Log.i("SURVEY", input.toString());

			if (getActivity() != null)
				((MainActivity) getActivity()).showProgressBar(getView(), true);
			StringRequest submitPollRequest = new StringRequest(Request.Method.POST, "https://www.portal.example/public/api/survey/submitResponse", submitListener, errorListener) {
				@Override
				public byte[] getBody() throws AuthFailureError {
					return input.toString().getBytes();
				}

				@Override
				public String getBodyContentType() {
					return "application/json; charset=utf-8";
				}
			};
			AppSingleton.getInstance(getActivity()).addToRequestQueue(submitPollRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs the poll parsed by detailsListener and an attached activity, because it reads
	 * resources through getActivity().
	 */
	private void fillInfo() {
		Log.i("DETAIL", "fillInfo() called");
		detailSurveyTV1.setText(poll.getPoll_title());

		String poll_type = "";
		int drawable = 0;

		// A poll_type of 1 selects the poll layout; any other value is treated as a survey.
		if (poll.getPoll_type() == 1) {

			poll_type = getActivity().getResources().getString(R.string.poll);
			drawable = R.drawable.ic_bar_chart_2;

			// A taken or ended poll shows results only; otherwise the radio-button form is built.
			if (poll.isPoll_taken() || isEnded) {

				detailSurveyLL1.setVisibility(View.VISIBLE);
				detailSurveyLL2.setVisibility(View.VISIBLE);
				detailSurveyRG1.setVisibility(View.GONE);
				detailSurveyBt1.setVisibility(View.GONE);

				// A result_type of 1 draws a column chart and any other value draws a pie chart.
				if (poll.getResult_type() == 1) {

					detailSurveyPCV.setVisibility(View.GONE);
					detailSurveyCCV.setVisibility(View.VISIBLE);

					List<Column> columns = new ArrayList<>();
					// Both chart branches read only the first question's options.
					int numOfOptions = poll.getPollQuestions().get(0).getPollOptions().size();
					int overallTotal = 0;

					//getting total number of participants
					for (int i = 0; i < numOfOptions; i++) {
						PollOption pollOption = poll.getPollQuestions().get(0).getPollOptions().get(i);
						// The first pass sums the totals so each option can be expressed as a
						// share in the second pass.
						overallTotal = overallTotal + pollOption.getTotal();
					}

					for (int i = 0; i < numOfOptions; i++) {

						// For example, totals 3 and 1 give overallTotal 4 and bars of 75.0 and
						// 25.0; when every total is zero each bar is 0 instead of dividing by
						// zero.
						PollOption pollOption = poll.getPollQuestions().get(0).getPollOptions().get(i);

						//getting the percentage of the sub value
						float subValuePercent = overallTotal == 0 ? 0f : ((float) pollOption.getTotal() / (float) overallTotal) * 100.0f;

						List<SubcolumnValue> subcolumnValues = new ArrayList<>();

						//create a subcolumn
						SubcolumnValue subcolumnValue = new SubcolumnValue(subValuePercent, Color.parseColor(colors[i % colors.length]));
						// The empty label, together with setHasLabels(false), keeps values off the
						// bars; the legend rows name the options.
						subcolumnValue.setLabel("");

						subcolumnValues.add(subcolumnValue);

						Column column = new Column(subcolumnValues);
						column.setHasLabels(false);
						columns.add(column);

						// Adds a legend row with this option's colour and text under the chart.
						LinearLayout linearLayout = generateLL(Color.parseColor(colors[i % colors.length]), pollOption.getOption());
						detailSurveyLL1.addView(linearLayout);
					}

					ColumnChartData columnChartData = new ColumnChartData(columns);
					// The X axis is given no values, so options are identified by the legend
					// rather than axis labels.
					Axis axisX = new Axis().setAutoGenerated(false);
					Axis axisY = new Axis().setHasLines(true);
					axisX.setName("Options");
					axisY.setName("Percent (%)");
					columnChartData.setAxisXBottom(axisX);
					columnChartData.setAxisYLeft(axisY);
					detailSurveyCCV.setColumnChartData(columnChartData);
				}

				//result type must be PIE GRAPH
				else {

					detailSurveyPCV.setVisibility(View.VISIBLE);
					detailSurveyCCV.setVisibility(View.GONE);

					List<SliceValue> sliceValues = new ArrayList<>();

					//get overall total
					int numOfOptions = poll.getPollQuestions().get(0).getPollOptions().size();
					int overallTotal = 0;
					for (int i = 0; i < numOfOptions; i++) {
						PollOption pollOption = poll.getPollQuestions().get(0).getPollOptions().get(i);
						overallTotal = overallTotal + pollOption.getTotal();
					}

					for (int i = 0; i < numOfOptions; i++) {

						PollOption pollOption = poll.getPollQuestions().get(0).getPollOptions().get(i);

						float subValuePercent = overallTotal == 0 ? 0f : ((float) pollOption.getTotal() / (float) overallTotal) * 100.0f;
						// Slices are sized by raw count but labelled with the percentage; totals 3
						// and 1 give a 3:1 pie labelled "75.0%" and "25.0%", with "4 Respondents"
						// in the centre.
						SliceValue sliceValue = new SliceValue(pollOption.getTotal(), Color.parseColor(colors[i % colors.length]))
								.setLabel(subValuePercent + "%");

						sliceValues.add(sliceValue);

						LinearLayout linearLayout = generateLL(Color.parseColor(colors[i % colors.length]), pollOption.getOption());
						detailSurveyLL1.addView(linearLayout);
					}

					PieChartData pieChartData = new PieChartData(sliceValues);
					pieChartData.setHasLabels(true);
					pieChartData.setHasCenterCircle(true)
							.setCenterText1(overallTotal + " Respondents")
							.setCenterText1FontSize(16)
							.setCenterText1Color(Color.parseColor("#004831"));
					detailSurveyPCV.setPieChartData(pieChartData);
				}

			} else {
				// The form view hides both charts and the legend container.
				detailSurveyPCV.setVisibility(View.GONE);
				detailSurveyCCV.setVisibility(View.GONE);
				detailSurveyLL1.setVisibility(View.GONE);

				int numOfOptions = poll.getPollQuestions().get(0).getPollOptions().size();

				for (int i = 0; i < numOfOptions; i++) {
					PollOption pollOption = poll.getPollQuestions().get(0).getPollOptions().get(i);

					// Builds one radio button per option of the first question, each tagged with a
					// PollResponse ready for submitPoll.
					RadioButton radioButton = new RadioButton(getActivity());
					radioButton.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					radioButton.setText(pollOption.getOption());

					// This local shadows the field, which is set only when checkedChangeListener
					// fires.
					PollResponse pollResponse = new PollResponse();
					pollResponse.setPoll(poll);
					pollResponse.setQuestion(poll.getPollQuestions().get(0));
					pollResponse.setOption(pollOption);

					radioButton.setTag(pollResponse);
					radioButton.setOnCheckedChangeListener(checkedChangeListener);

					detailSurveyRG1.addView(radioButton);
				}

				detailSurveyRG1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any selection in the group enables the poll submit button.
						detailSurveyBt1.setEnabled(true);
					}
				});

				detailSurveyBt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitPoll();
					}
				});
			}

		} else {

			// Surveys never use the poll submit button and always show the LL3 section.
			detailSurveyBt1.setVisibility(View.GONE);
			detailSurveyLL3.setVisibility(View.VISIBLE);
			poll_type = getActivity().getResources().getString(R.string.survey);
			drawable = R.drawable.ic_forms_2;

			if (poll.isPoll_taken() || isEnded) {

				detailSurveyRV1.setVisibility(View.GONE);
				detailSurveyBt2.setVisibility(View.GONE);
				detailSurveyTV3.setVisibility(View.VISIBLE);

			} else {

				detailSurveyRV1.setVisibility(View.VISIBLE);
				detailSurveyBt2.setVisibility(View.VISIBLE);
				detailSurveyTV3.setVisibility(View.GONE);

				LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
				detailSurveyRV1.setLayoutManager(layoutManager);
				//to check if all of the items are checked
				state = new boolean[poll.getPollQuestions().size()];
				for (int i = 0; i < poll.getPollQuestions().size(); i++) {
					state[i] = false;
				}

				// The fragment itself is passed to the adapter; addAnswer and updateState are its
				// public entry points for per-question input.
				SurveyDetailRVAdapter surveyDetailRVAdapter = new SurveyDetailRVAdapter(getActivity(), poll.getPollQuestions(), this);
				detailSurveyRV1.setAdapter(surveyDetailRVAdapter);

				answersArray = new Answer[poll.getPollQuestions().size()];

				detailSurveyBt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitSurvey();
					}
				});
			}

			// Only the ended case changes TV3's text; a taken survey keeps the layout's text.
			if (isEnded) {
				detailSurveyTV3.setText(getString(R.string.survey_ended));
			}
		}

		// Both branches reach here, so the type label and icon are always set from the chosen
		// string and drawable resource.
		detailSurveyTV2.setText(poll_type);
		Glide.with(this).load(drawable).into(detailSurveyIV1);
	}

	/**
	 * Builds a legend row: a 60x60 px colour swatch followed by the option text with a 20 px left
	 * margin. getDimension already returns pixels, hence COMPLEX_UNIT_PX.
	 */
	private LinearLayout generateLL(int color, String option) {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView textView = new TextView(getActivity());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 0, 0, 0);
		textView.setLayoutParams(layoutParams);
		textView.setText(option);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.item_text_size3));

		View view = new View(getActivity());
		view.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
		view.setBackgroundColor(color);

		linearLayout.addView(view);
		linearLayout.addView(textView);

		return linearLayout;
	}

	/**
	 * The first call for a position stores a new Answer. Later calls replace only the text, and
	 * only when question_id matches the stored one. For example, (2, 15, 1, "A") then (2, 15, 1,
	 * "B") leaves slot 2 holding "B", while (2, 16, 1, "C") is ignored.
	 */
	public void addAnswer(int position, int question_id, int question_type, String answer) {

		Answer a = answersArray[position];
		if (a == null) {
			a = new Answer();
			a.setQuestion_id(question_id);
			a.setQuestion_type(question_type);
			a.setAnswer(answer);
			answersArray[position] = a;
		} else if (a.getQuestion_id() == question_id) {
			a.setAnswer(answer);
			answersArray[position] = a;
		}
	}

	/**
	 * Recomputes Bt2 on every call, so the button is disabled again if any question reports false.
	 */
	public void updateState(int position, boolean state) {
		this.state[position] = state;
		if (areAllTrue(this.state)) {
			detailSurveyBt2.setEnabled(true);
		} else {
			detailSurveyBt2.setEnabled(false);
		}
	}

	/**
	 * Stops at the first false entry and logs each entry it checks; an empty array returns true.
	 */
	public static boolean areAllTrue(boolean... array) {
		for (int i = 0; i < array.length; i++) {
			Log.i("BOOL", "array{" + i + "] is " + array[i]);
			if (!array[i]) return false;
		}
		return true;
	}

	private Response.Listener<String> detailsListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (getActivity() != null)
				((MainActivity) getActivity()).showProgressBar(getView(), false);

			Log.i("SURVEY", "response: " + response);
			try {
				JSONObject rootObject = new JSONObject(response);

				// optString returns an empty string when "result" is missing, so such a reply is
				// not treated as success.
				String result = rootObject.optString("result");

				if (result.equalsIgnoreCase("success")) {

					// The old poll is discarded; any field not parsed below is lost from here on.
					poll = null;
					poll = new Poll();
					List<PollQuestion> pollQuestions = new ArrayList<>();

					JSONObject pollObject = rootObject.optJSONObject("poll");
					int poll_id = pollObject.optInt("poll_id");
					String poll_title = pollObject.optString("poll_title");
					int poll_type = pollObject.optInt("poll_type");
					boolean poll_taken = pollObject.optBoolean("poll_taken");

					if (poll_type == 1) {
						// result_type is read only for type-1 polls, since only they draw charts.
						int result_type = pollObject.optInt("result_type");
						poll.setResult_type(result_type);
					}

					JSONArray questionsArray = pollObject.optJSONArray("questions");
					// The server's question order becomes the position order used by the adapter,
					// state and answersArray.
					for (int i = 0, length = questionsArray.length(); i < length; i++) {

						JSONObject questionObject = questionsArray.optJSONObject(i);
						int question_id = questionObject.optInt("question_id");
						String question = questionObject.optString("question");
						int question_type = questionObject.optInt("question_type");

						PollQuestion pollQuestion = new PollQuestion();

						// Options are parsed only for question_type 1; other questions keep
						// whatever option list PollQuestion starts with.
						if (question_type == 1) {

							List<PollOption> pollOptions = new ArrayList<>();
							JSONArray optionsArray = questionObject.optJSONArray("options");
							for (int j = 0, length1 = optionsArray.length(); j < length1; j++) {
								PollOption pollOption = new PollOption();
								JSONObject optionObject = optionsArray.optJSONObject(j);
								int option_id = optionObject.optInt("option_id");
								String option = optionObject.optString("option");
								// The per-option total is the count the charts are drawn from.
								int total = optionObject.optInt("total");

								pollOption.setOption_id(option_id);
								pollOption.setOption(option);
								pollOption.setTotal(total);
								pollOptions.add(pollOption);
							}
							pollQuestion.setPollOptions(pollOptions);
						}

						pollQuestion.setQuestion_id(question_id);
						pollQuestion.setQuestion_type(question_type);
						pollQuestion.setQuestion(question);
						pollQuestions.add(pollQuestion);
					}

					poll.setPoll_id(poll_id);
					poll.setPoll_title(poll_title);
					poll.setPoll_type(poll_type);
					poll.setPoll_taken(poll_taken);
					poll.setPollQuestions(pollQuestions);
					// fillInfo runs only on a "success" result and while the fragment is attached;
					// any other result leaves the screen as inflated.
					if (getActivity() != null)
						fillInfo();
				}
			} catch (JSONException e) {
				// A parse failure is only logged and leaves the screen as inflated.
				Log.e("SURVEY", e.getMessage());
			}
		}
	};

	/**
	 * Shared by submitPoll and submitSurvey. It hides the progress bar, then either reloads the
	 * details or toasts the server's message.
	 */
	private Response.Listener<String> submitListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (getActivity() != null)
				((MainActivity) getActivity()).showProgressBar(getView(), false);

			Log.i("SURVEY", "response: " + response);

			try {

				JSONObject rootObject = new JSONObject(response);

				String result = rootObject.optString("result");

				if (result.equalsIgnoreCase("success")) {
					// A successful submit reloads the details while the fragment is attached, so
					// fillInfo redraws with the updated taken state and shows results instead of
					// the form.
					if (getActivity() != null)
						fetchDetails(poll.getPoll_id());
				} else if (getActivity() != null) {
					// Falls back to a generic text when the reply carries no "message".
					Toast.makeText(getActivity(), rootObject.optString("message", "Something went wrong"), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shared by all three requests. It only hides the progress bar and logs; String.valueOf turns
	 * a null message into the text "null".
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (getActivity() != null)
				((MainActivity) getActivity()).showProgressBar(getView(), false);

			Log.e("SURVEY", String.valueOf(error.getMessage()));
		}
	};
}
