package forms;

import com.cyrolor.framework.nnforms.form.model.Option;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** What a form's options bottom sheet asks of the fragment that opened it. */
public interface FormsCallbacks {
    Function0<Unit> getDismissCallback();

    Function1<Option, Unit> getOptionsCallBack();

    void captureOptionValue(Option option);
}
