/*
 * Runs the first stage of password recovery in a dialog fragment. The user picks phone, email or
 * security-question recovery, and the chosen mode swaps its content view into one shared
 * FrameLayout. For phone or email, a code is requested from the server, a countdown runs on the
 * send button, and confirm hands the account and code to ForgetSetPasswordDialog. For the question
 * mode, the username is verified, the question is fetched and shown, and the typed answer is
 * handed on the same way. targetFindPwdType is the shared state read by the click handlers and by
 * onBack. initView must bind the views inside onCreateView before any show method runs.
 */
package com.beltevik.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.BaseDialogFragment;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.support.CountDownTextTimer;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.LogUtil;

import java.io.IOException;

/**
 * Opened through showForgetPassword. A new instance starts on email when Constant.Is_Overseas is
 * set, otherwise on phone.
 */
public class ForgetPasswordDialog extends BaseDialogFragment {

    /**
     * These mode values are also passed as the type argument to ForgetSetPasswordDialog, whose
     * switch matches on these same constants.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_QUESTION = 2;

    private TextView tvTitle;
    private Activity mContext;
    private FrameLayout fl_forget_content_parent;
    private View rlay_forget_phone_or_mail;
    private EditText etAccount;
    private EditText etCode;
    private TextView tvAreaNumb;
    private TextView tvSend;
    /**
     * The countdown on the send button. It is replaced on each successful send and cancelled in
     * onDestroyView so it stops ticking once the view is gone.
     */
    private CountDownTextTimer timerDown;
    private LinearLayout ll_otherType;
    private LinearLayout ll_type_phone;
    private LinearLayout ll_type_email;
    private LinearLayout ll_type_question;
    /**
     * Inflated on first use by showQuestion and reused afterwards, so the typed username survives
     * switching between modes.
     */
    private View viewQuestion;
    private EditText ly_forget_question_account_et;
    /**
     * Inflated on first use by showQuestionAnswer. Only the question text is refreshed on later
     * calls.
     */
    private View viewQuestionAnswer;
    private TextView tv_forget_question_answer_tip;
    private EditText et_forget_question_answer;
    /**
     * The current recovery mode. The send and confirm handlers branch on it, and onBack uses it to
     * decide between returning and dismissing.
     */
    private int targetFindPwdType = TYPE_PHONE;
    /**
     * The trimmed account text, read from whichever field is on screen just before a request or
     * hand-off.
     */
    private String accountStr;
    /**
     * Holds the verification code for phone and email, and the typed answer for the question mode.
     */
    private String codeStr;

    /**
     * Second step of the question mode, called only after verifyUserName succeeds. The data field
     * of the response is shown as the question text. A network failure only shows a toast, and the
     * screen stays where it was.
     */
    private void httpGetQuestionByUsername() {
        LySdkUserApi.getQuestionByUsername(accountStr, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String result) {
                if (NetworkUtils.isReturnSuc(mContext, result)) {
                    RespModel respModel = JSON.parseObject(result, RespModel.class);
                    showQuestionAnswer(respModel.getData());
                }
            }
        });
    }

    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_forget_password_title);

        fl_forget_content_parent = view.findViewById(R.id.fl_forget_content_parent);
        rlay_forget_phone_or_mail = view.findViewById(R.id.rlay_forget_phone_or_mail);

        etAccount = view.findViewById(R.id.forget_account_et);
        etCode = view.findViewById(R.id.forget_verify_code_et);
        tvAreaNumb = view.findViewById(R.id.ilong_reg_areaNumb);
        tvSend = view.findViewById(R.id.forget_send_verify_code_tv);

        // The back arrow goes through onBack. From the question mode it returns to phone or email;
        // otherwise it dismisses.
        view.findViewById(R.id.iv_forget_password_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // Close cancels the whole login flow through loginCancel, not just this dialog.
        view.findViewById(R.id.iv_forget_password_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IlongSDK.getInstance().loginCancel();
                dismiss();
            }
        });

        ll_otherType = view.findViewById(R.id.ll_otherType);
        ll_type_phone = view.findViewById(R.id.ll_type_phone);
        ll_type_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetFindPwdType = TYPE_PHONE;
                showPhoneOrMail();
            }
        });
        ll_type_email = view.findViewById(R.id.ll_type_email);
        ll_type_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                targetFindPwdType = TYPE_EMAIL;
                showPhoneOrMail();
            }
        });
        ll_type_question = view.findViewById(R.id.ll_type_question);
        // Overseas builds never offer the question option. showPhoneOrMail returns early in that
        // case, so it stays hidden.
        if (Constant.Is_Overseas) {
            ll_type_question.setVisibility(View.GONE);
        }
        ll_type_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetFindPwdType = TYPE_QUESTION;
                showQuestion();
            }
        });
        view.findViewById(R.id.ll_type_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ServiceContentDialog(v.getContext()).show();
            }
        });

        // Reads the field again on each tap. The loading dialog starts only after validation
        // passes, and both send methods stop it in every callback.
        view.findViewById(R.id.forget_send_verify_code_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountStr = etAccount.getText().toString().trim();
                if (targetFindPwdType == TYPE_PHONE) {
                    if (Login.verifyRegParamPhone(accountStr)) {
                        LoadingDialogHelper.startProgressDialog(mContext);
                        sendSmsCode();
                    }
                } else if (targetFindPwdType == TYPE_EMAIL) {
                    if (Login.verifyRegParamForEMail(getActivity(), accountStr)) {
                        LoadingDialogHelper.startProgressDialog(mContext);
                        sendEmailCode();
                    }
                }
            }
        });

        // Phone and email are validated together with the code before the hand-off. The question
        // mode takes the same verifyUserName path as the question view's next button.
        TextView tv_forget_password_confirm = view.findViewById(R.id.tv_forget_password_confirm);
        tv_forget_password_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountStr = etAccount.getText().toString().trim();
                codeStr = etCode.getText().toString().trim();
                if (targetFindPwdType == TYPE_PHONE) {
                    if (Login.verifyPhoneAndCode(accountStr, codeStr)) {
                        showSetPassword(TYPE_PHONE);
                    }
                } else if (targetFindPwdType == TYPE_EMAIL) {
                    if (Login.verifyMailAndCode(view.getContext(), accountStr, codeStr)) {
                        showSetPassword(TYPE_EMAIL);
                    }
                } else {
                    if (TextUtils.isEmpty(accountStr)) {
                        ToastUtils.showShort(getString(R.string.input_cannot_be_empty));
                        return;
                    }
                    verifyUserName();
                }
            }
        });
        // Starts disabled. Each watcher receives the confirm button plus the other field, so both
        // inputs take part in enabling it.
        tv_forget_password_confirm.setEnabled(false);
        etAccount.addTextChangedListener(new TextInputWatcher(tv_forget_password_confirm, etCode));
        etCode.addTextChangedListener(new TextInputWatcher(tv_forget_password_confirm, etAccount));
    }

    /**
     * The countdown and the "code sent" toast appear only on a successful response. The progress
     * dialog is stopped on every outcome, including network failure.
     */
    private void sendEmailCode() {
        LySdkUserApi.sendEMailCode(accountStr, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                if (NetworkUtils.isReturnSuc(mContext, result)) {
                    startCountDown();
                    ToastUtils.showToast(getActivity(), SdkTextProvider.getCodeSentText());
                }
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * Mirrors sendEmailCode, but requests the code by phone number.
     */
    private void sendSmsCode() {
        LySdkUserApi.sendPhoneCode(accountStr, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                if (NetworkUtils.isReturnSuc(mContext, result)) {
                    startCountDown();
                    ToastUtils.showToast(getActivity(), SdkTextProvider.getCodeSentText());
                }
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * Shown through the fragment manager of the SDK's host activity, under the same "normal" tag
     * that ForgetSetPasswordDialog uses.
     */
    public static void showForgetPassword() {
        new ForgetPasswordDialog().show(IlongSDK.getActivity().getFragmentManager(), "normal");
    }

    private void showPhoneOrMail() {
        // Clearing the container first detaches whatever view is showing. This lets
        // rlay_forget_phone_or_mail be re-added without it already having a parent.
        fl_forget_content_parent.removeAllViews();
        fl_forget_content_parent.addView(rlay_forget_phone_or_mail);

        ll_otherType.setVisibility(View.VISIBLE);

        // The option row for the current mode is hidden and the other one is shown. For example,
        // phone mode hides ll_type_phone and shows ll_type_email.
        if (targetFindPwdType == TYPE_PHONE) {
            tvAreaNumb.setVisibility(View.VISIBLE);
            // The account is cleared on every switch, so text typed for one mode is never
            // submitted under the other.
            etAccount.setText("");
            tvTitle.setText(getString(R.string.forget_password_phone));
            etAccount.setHint(getString(R.string.text_input_phone_hint));
            etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
            ll_type_phone.setVisibility(View.GONE);
            ll_type_email.setVisibility(View.VISIBLE);
            // The early return skips the final line, which leaves the question option hidden for
            // overseas.
            if (Constant.Is_Overseas) {
                return;
            }
        } else {
            //邮箱找回密码
            tvAreaNumb.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.forget_password_email));
            etAccount.setText("");
            etAccount.setHint(getString(R.string.ilong_email_null_hint));
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            ll_type_phone.setVisibility(View.VISIBLE);
            ll_type_email.setVisibility(View.GONE);
            if (Constant.Is_Overseas) {
                return;
            }
        }
        ll_type_question.setVisibility(View.VISIBLE);
    }

    /**
     * Lazily builds the username view. Its next button stays disabled until its watcher reacts to
     * input, and it rejects an empty username with a toast.
     */
    private void showQuestion() {
        if (viewQuestion == null) {
            viewQuestion = LayoutInflater.from(mContext).inflate(R.layout.ly_layout_forget_question, null);
            ly_forget_question_account_et = viewQuestion.findViewById(R.id.ly_forget_question_account_et);
            TextView ly_forget_question_next_tv = viewQuestion.findViewById(R.id.ly_forget_question_next_tv);
            ly_forget_question_next_tv.setEnabled(false);
            ly_forget_question_account_et.addTextChangedListener(new TextInputWatcher(ly_forget_question_next_tv));
            ly_forget_question_next_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    accountStr = ly_forget_question_account_et.getText().toString().trim();
                    if (TextUtils.isEmpty(accountStr)) {
                        ToastUtils.showShort(getString(R.string.input_cannot_be_empty));
                        return;
                    }
                    verifyUserName();
                }
            });
        }
        fl_forget_content_parent.removeAllViews();
        fl_forget_content_parent.addView(viewQuestion);

        tvTitle.setText(getString(R.string.forget_password_question));

        // Both code-based options are offered and the question option is hidden while it is the
        // active mode.
        ll_type_phone.setVisibility(View.VISIBLE);
        ll_type_email.setVisibility(View.VISIBLE);
        ll_type_question.setVisibility(View.GONE);
        ll_otherType.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the question returned by the server. The mode switcher is hidden so the mode cannot
     * change mid-answer; back still returns to phone or email, because the mode stays
     * TYPE_QUESTION.
     */
    private void showQuestionAnswer(String question) {
        if (viewQuestionAnswer == null) {
            viewQuestionAnswer = LayoutInflater.from(mContext).inflate(R.layout.ly_layout_forget_question_answer, null);
            tv_forget_question_answer_tip = viewQuestionAnswer.findViewById(R.id.tv_forget_question_answer_tip);
            et_forget_question_answer = viewQuestionAnswer.findViewById(R.id.et_forget_question_answer);
            TextView tv_forget_pwd_confirm = viewQuestionAnswer.findViewById(R.id.tv_forget_pwd_confirm);
            tv_forget_pwd_confirm.setEnabled(false);
            et_forget_question_answer.addTextChangedListener(new TextInputWatcher(tv_forget_pwd_confirm));
            tv_forget_pwd_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The answer travels as codeStr. accountStr still holds the username from the
                    // earlier next tap.
                    codeStr = et_forget_question_answer.getText().toString().trim();
                    showSetPassword(TYPE_QUESTION);
                }
            });
        }

        // Joins the title string and the question with two spaces.
        tv_forget_question_answer_tip.setText(String.format("%s  %s", getString(R.string.center_safe_question_title1), question));

        fl_forget_content_parent.removeAllViews();
        fl_forget_content_parent.addView(viewQuestionAnswer);

        ll_otherType.setVisibility(View.GONE);
    }

    /**
     * Opens the password dialog on top and passes this dialog to it, so that dialog can dismiss
     * both on close or success. This dialog stays open underneath.
     */
    private void showSetPassword(int status) {
        ForgetSetPasswordDialog.showForgetSetPassword(status, accountStr, codeStr).setFragment(ForgetPasswordDialog.this);
    }

    /**
     * Any running timer is cancelled first so two timers never write to tvSend. 60000 ms total
     * with 1000 ms ticks gives 60 ticks.
     */
    private void startCountDown() {
        if (timerDown != null) {
            timerDown.cancel();
        }
        timerDown = new CountDownTextTimer(tvSend, 60000L, 1000L);
        timerDown.start();
    }

    /**
     * First step of the question mode. Success chains to httpGetQuestionByUsername; any other
     * result is only logged here.
     */
    private void verifyUserName() {
        LySdkUserApi.verifyUserName(accountStr, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String result) {
                if (NetworkUtils.isReturnSuc(mContext, result)) {
                    httpGetQuestionByUsername();
                } else {
                    LogUtil.log("Tag", "密保问题非200状态码");
                }
            }
        });
    }

    /**
     * Any screen in the question mode, including the answer view, goes back to the default mode.
     * The phone and email screens dismiss the dialog.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (targetFindPwdType == TYPE_QUESTION) {
            // Overseas returns to email and everywhere else returns to phone, matching the start
            // mode set in onCreateView.
            targetFindPwdType = Constant.Is_Overseas ? TYPE_EMAIL : TYPE_PHONE; // 返回手机或邮箱找回页
            showPhoneOrMail();
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_main_1, container, false);
        mContext = getActivity();
        initView(view);

        targetFindPwdType = Constant.Is_Overseas ? TYPE_EMAIL : TYPE_PHONE;
        showPhoneOrMail();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timerDown != null) {
            timerDown.cancel();
        }
        timerDown = null;
    }
}
