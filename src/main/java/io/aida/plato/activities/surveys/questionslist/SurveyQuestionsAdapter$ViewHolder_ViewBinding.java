package io.aida.plato.activities.surveys.questionslist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class SurveyQuestionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SurveyQuestionsAdapter.ViewHolder target;

  public SurveyQuestionsAdapter$ViewHolder_ViewBinding(SurveyQuestionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.title = b_2.a(source, R.id.question, "field 'title'", TextView.class);
    target.questionType = b_2.a(source, R.id.question_type, "field 'questionType'", TextView.class);
    target.list = b_2.a(source, R.id.options, "field 'list'", RecyclerView.class);
    target.questionContainer = b_2.a(source, R.id.question_container, "field 'questionContainer'");
    target.optionContainer = b_2.a(source, R.id.options_container, "field 'optionContainer'");
    target.answerEdit = b_2.a(source, R.id.answer_edit, "field 'answerEdit'", EditText.class);
    target.help = b_2.a(source, R.id.help, "field 'help'", ImageView.class);
    target.questionTypeContainer = b_2.a(source, R.id.question_type_container, "field 'questionTypeContainer'", RelativeLayout.class);
    target.questionNumber = b_2.a(source, R.id.question_number, "field 'questionNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    SurveyQuestionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
