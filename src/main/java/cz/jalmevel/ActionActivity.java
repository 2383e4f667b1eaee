/*
 * Shows a transparent, untitled screen with a spinning busy image while a background action runs,
 * and turns the first ActionService event into an activity result. onCreate subscribes to
 * ActionService, starts the action only on a fresh create, and restores the handled flag after
 * recreation; onDestroy unsubscribes. onActionEvent maps the event type and any ImporterException
 * reason to an errorCode extra and a result code, and may show a toast through handleResult. The
 * static onActionResult overloads decode that result on the caller's side. Subclasses supply the
 * actual work by overriding launchActionService.
 */
package cz.jalmevel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import cz.jalmevel.action.ActionEvent;
import cz.jalmevel.action.ActionListener;
import cz.jalmevel.action.ActionResult;
import cz.jalmevel.action.ActionResultHandler;
import cz.jalmevel.action.ActionService;
import cz.jalmevel.util.B;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.utils.R;

import org.taltevik.ImporterException;

/**
 * Action activity defines an Android activity which is able to handle an action (like importing a file from it's URI).
 * In can be called via startActivityForResult(...) and it sends back only ActionResult in that case.
 *
 */
public class ActionActivity extends FragmentActivity implements ActionListener
{
    /**
     * The one-argument onActionResult expects this request code, so callers using that overload
     * must start the activity with it.
     */
    public static final int ACTION_REQUEST_CODE = 55446;

    /**
     * Lets callers adjust toasts per error type: letToHandle lists types that get no toast, and
     * replaceMessage gives alternative text.
     */
    private ActionResultHandler resultHandler;
    /**
     * Ensures only the first event is handled. It is saved in onSaveInstanceState so a recreated
     * instance does not handle a second event.
     */
    private boolean eventReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_action);
        // The transparent background with no dimming lets the previous screen stay visible behind
        // the spinner.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // get handler if set via intent
        resultHandler = (ActionResultHandler) B.getSerializable(getIntent(), "resultHandler");
        // Falls back to a default handler so that handleResult can use it without a null check.
        if (resultHandler == null) {
            resultHandler = new ActionResultHandler();
        }

        setup();

        // subscribe for action service events
        ActionService.addListener(this);

        // The action starts only on a fresh create; after recreation the running action continues
        // and only the flag is restored. The listener is registered before this point so it is in
        // place when the action starts.
        if (savedInstanceState == null) {
            launchActionService();
        }
        else {
            eventReceived = savedInstanceState.getBoolean("eventReceived");
        }

        // create spinning animation
        ImageView imgBusy = (ImageView) findViewById(R.id.imgBusy);

        // RotateAnimation takes absolute pixel pivots, so the image turns around the point
        // (pivotAdj, pivotAdj) measured from its top-left corner.
        int pivotAdj = getResources().getDimensionPixelSize(R.dimen.busy_rotation_pivot);
        // Makes one full turn every 2000 ms at constant speed and restarts from 0 degrees forever.
        RotateAnimation anim = new RotateAnimation(0, 360, pivotAdj, pivotAdj);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(2000);
        anim.setRepeatCount(RotateAnimation.INFINITE);
        anim.setRepeatMode(RotateAnimation.RESTART);

        imgBusy.startAnimation(anim);
    }

    private void setup()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Stops a tap outside the window from dismissing the activity. The method only exists
            // from API 11, so the call is guarded.
            setFinishOnTouchOutside(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("eventReceived", eventReceived);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // unsubscribe
        ActionService.removeListener(this);
    }

    @Override
    public void onActionEvent(ActionEvent ev)
    {
        if (eventReceived) {
            // prevent to handle more than 1 event
            return;
        }

        eventReceived = true;

        Intent resultDataIntent = new Intent();
        // Type 10 yields result code -30 with GENERAL_ERROR and no toast, type 1 yields RESULT_OK
        // with SUCCESS, and any other type yields RESULT_CANCELED with a possible toast.
        if (ev.type == 10) {
            resultDataIntent.putExtra("errorCode", "GENERAL_ERROR");
            setResult(-30, resultDataIntent);
            finish();
            // Called after finish with 0 as the enter animation, so the screen just fades out.
            overridePendingTransition(0, R.anim.anim_fadeout);
        }
        else if (ev.type == 1) {
            resultDataIntent.putExtra("errorCode", "SUCCESS");
            setResult(RESULT_OK, resultDataIntent);
            finish();
            overridePendingTransition(0, R.anim.anim_fadeout);
        }
        else {
            // GENERAL_ERROR is preset, so an ImporterException whose reason matches no branch
            // below keeps that code and shows no toast.
            resultDataIntent.putExtra("errorCode", "GENERAL_ERROR");
            setResult(RESULT_CANCELED, resultDataIntent);

            if (ev.exception instanceof ImporterException) {
                ImporterException iEx = (ImporterException) ev.exception;
                if (iEx.getReason() == ImporterException.Reason.SOURCE_DELETED) {
                    handleResult(resultDataIntent, "SOURCE_DELETED", R.string.alertDialog_sourceDeleted);
                }
                else if (iEx.getReason() == ImporterException.Reason.RESOURCE_DOES_NOT_EXIST) {
                    handleResult(resultDataIntent, "RESOURCE_DOES_NOT_EXIST", R.string.alertDialog_resourceNotFound);
                }
                else if (iEx.getReason() == ImporterException.Reason.NOT_ACCEPTABLE) {
                    handleResult(resultDataIntent, "NOT_ACCEPTABLE", R.string.alertDialog_notAccepted);
                }
                else if (iEx.getReason() == ImporterException.Reason.NO_CONNECTION_AVAILABLE) {
                    handleResult(resultDataIntent, "NO_CONNECTION_AVAILABLE", R.string.alertDialog_noConnection);
                }
                else if (iEx.getReason() == ImporterException.Reason.NO_SPACE_AVAILABLE
                        || iEx.getReason() == ImporterException.Reason.DISK_WRITE_ERROR) {
                    handleResult(resultDataIntent, "NO_SPACE_AVAILABLE", R.string.alertDialog_noSpace);
                }
                else if (iEx.getReason() == ImporterException.Reason.DOWNLOADING_ERROR){
                    handleResult(resultDataIntent, "DOWNLOADING_ERROR", R.string.alertDialog_importError);
                }
                else if (iEx.getReason() == ImporterException.Reason.SOCKET_TIMEOUT_EXCEPTION) {
                    handleResult(resultDataIntent, "SOCKET_TIMEOUT_EXCEPTION", R.string.alertDialog_importError_timeout);
                }
                else if (iEx.getReason() == ImporterException.Reason.UNAUTHORIZED) {
                    handleResult(resultDataIntent, "UNAUTHORIZED", R.string.alertDialog_unathorized);
                }
                else if (iEx.getReason() == ImporterException.Reason.UNAUTHORIZED_TOO_MANY_ATTEMPTS) {
                    handleResult(resultDataIntent, "UNAUTHORIZED_TOO_MANY_ATTEMPTS", R.string.alertDialog_unathorized_too_many_attempts);
                }
                else if (iEx.getReason() == ImporterException.Reason.CONFLICT) {
                    handleResult(resultDataIntent, "CONFLICT", R.string.alertDialog_conflict);
                }
            }
            else {
                handleResult(resultDataIntent, "GENERAL_ERROR", R.string.alertDialog_importError);
            }

            finish();
            overridePendingTransition(0, R.anim.anim_fadeout);
        }
    }

    /**
     * Overwrites errorCode on the same Intent that was handed to setResult just before, so the
     * caller receives this type. The toast is skipped for types in letToHandle; otherwise
     * StringUtils.nevl is given the handler's replacement for the type and the resource text, and
     * its result is shown.
     */
    protected void handleResult(Intent resultDataIntent, String type, int msgId) {
        resultDataIntent.putExtra("errorCode", type);
        if (!resultHandler.letToHandle.contains(type)) {
            String message = StringUtils.nevl(resultHandler.replaceMessage.get(type), getString(msgId));
            Toasts.showShortToast(ActionActivity.this, message);
        }
    }

    @Override
    public void onBackPressed()
    {
        // cancel the background action if exists
        ActionService.cancel();
        super.onBackPressed();
    }

    public static ActionResult onActionResult(int requestCode, int resultCode, Intent data) {
        return onActionResult(ACTION_REQUEST_CODE, requestCode, resultCode, data);
    }

    /**
     * Returns null when the request code belongs to someone else, so every onActivityResult call
     * can be passed through. RESULT_OK forces "SUCCESS"; otherwise the errorCode extra is used, or
     * "" if it is absent. For example, resultCode -30 with GENERAL_ERROR gives code GENERAL_ERROR.
     */
    public static ActionResult onActionResult(int expectedRequestCode, int requestCode, int resultCode, Intent data) {
        if (requestCode == expectedRequestCode) {
            ActionResult result = new ActionResult();
            result.code = B.getString(data, "errorCode", "");
            if (resultCode == RESULT_OK) {
                result.code = "SUCCESS";
            }
            return result;
        }
        else {
            return null;
        }
    }

    /**
     * This is a hook for subclasses; the base implementation starts nothing.
     */
    public void launchActionService()
    {
        // to be overriden
    }
}
