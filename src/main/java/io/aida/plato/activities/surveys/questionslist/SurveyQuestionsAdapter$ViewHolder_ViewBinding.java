/*
 * Connects a SurveyQuestionsAdapter.ViewHolder to the views of an inflated item layout and later
 * releases them. The constructor looks up each view by id in the source view and stores it in a
 * field of the holder. unbind clears those fields and drops the holder reference, so it may run
 * only once per binding.
 */
package io.aida.plato.activities.surveys.questionslist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class SurveyQuestionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the holder; unbind sets it to null, and that is how a second
   * unbind call is detected.
   */
  private SurveyQuestionsAdapter.ViewHolder target;

  public SurveyQuestionsAdapter$ViewHolder_ViewBinding(SurveyQuestionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the layout or the view is not of
    // the given class; the quoted text names the field in that failure message.
    target.title = Utils.findRequiredViewAsType(source, R.id.question, "field 'title'", TextView.class);
    target.questionType = Utils.findRequiredViewAsType(source, R.id.question_type, "field 'questionType'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.options, "field 'list'", RecyclerView.class);
    target.questionContainer = Utils.findRequiredView(source, R.id.question_container, "field 'questionContainer'");
    target.optionContainer = Utils.findRequiredView(source, R.id.options_container, "field 'optionContainer'");
    target.answerEdit = Utils.findRequiredViewAsType(source, R.id.answer_edit, "field 'answerEdit'", EditText.class);
    target.help = Utils.findRequiredViewAsType(source, R.id.help, "field 'help'", ImageView.class);
    target.questionTypeContainer = Utils.findRequiredViewAsType(source, R.id.question_type_container, "field 'questionTypeContainer'", RelativeLayout.class);
    target.questionNumber = Utils.findRequiredViewAsType(source, R.id.question_number, "field 'questionNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    SurveyQuestionsAdapter.ViewHolder target = this.target;
    // A repeated call finds target already null and throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so from here on the holder counts as unbound.
    this.target = null;

    target.title = null;
    target.questionType = null;
    target.list = null;
    target.questionContainer = null;
    target.optionContainer = null;
    target.answerEdit = null;
    target.help = null;
    target.questionTypeContainer = null;
    target.questionNumber = null;
  }
}
