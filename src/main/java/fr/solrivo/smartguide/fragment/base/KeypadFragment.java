/*
 * Builds a numeric keypad from R.layout.fragment_keypad and turns each key press into a call on a
 * subclass. onCreateView inflates the layout, then initContentViews gathers the digit and OK
 * buttons into buttonList and finds the delete button, and only after that does initDesign style
 * them, because it walks that list. Styling comes from the ViewControllerDescription passed in the
 * fragment arguments, where each option present overrides a field default. onClick edits the text
 * of the input view and then hands the resulting string to onButtonOkClick for the OK key or to
 * onButtonClick for any other key.
 */
package fr.solrivo.smartguide.fragment.base;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment servant à gérer des clavier d'entré property :
 * KEYPAD_BACKGROUND_COLOR
 * KEYPAD_COLOR_TEXT_ENABLED
 * KEYPAD_COLOR_TEXT_DISABLED
 * KEYPAD_COLOR_TEXT_BUTTON_DELETE
 * KEYPAD_COLOR_TEXT_ENABLED_BUTTON_OK
 * KEYPAD_BACKGROUND_BUTTON
 * KEYPAD_BACKGROUND_BUTTON_OK
 * KEYPAD_BACKGROUND_BUTTON_DELETE
 * <p/>
 * <p/>
 * Variable :
 * TEXT_NO_MATCH
 * TEXT_NO_INPUT
 */
abstract public class KeypadFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "KeypadFragment";

    /**
     * viewController correspond au nœud descriptif du viewController courant
     */
    protected ViewControllerDescription viewController;

    /**
     * Root of the inflated keypad layout; every findViewById in this class goes through it, so it
     * must be set before initContentViews, initDesign or onClick run.
     */
    protected View view;
    protected TextView textInputView;
    protected TextView textFeedbackView;
    protected ImageButton buttonDelete;

    /**
     * Holds the ten digit buttons plus OK; the delete key is an ImageButton and is kept apart in
     * buttonDelete, so it gets its own styling in initDesign.
     */
    protected List<Button> buttonList;

    /**
     * Defaults kept only when no viewController is passed, since the string resources replace them
     * inside initDesign's viewController block.
     */
    protected String TEXT_NO_MATCH = "no match";
    protected String TEXT_NO_INPUT = "no input";

    /**
     * Colour strings handed to Color.parseColor, which throws IllegalArgumentException on text it
     * cannot parse, so values read from the viewController must use a form it accepts such as
     * "#RRGGBB".
     */
    protected String COLOR_TEXT_ENABLED = "#FFFFFF";
    protected String COLOR_TEXT_DISABLED = "#999999";
    protected String COLOR_TEXT_BUTTON_DELETE = "#999999";
    protected String COLOR_TEXT_ENABLE_BUTTON_OK = "#999999";

    protected String BACKGROUND_BUTTON = "#999999";
    protected String BACKGROUND_BUTTON_OK = "#ABCABC";
    protected String BACKGROUND_BUTTON_DELETE = "#555555";
    protected String BACKGROUND_COLOR = "#FFFFFF";

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so
     * subclasses pass their data through the arguments Bundle rather than constructor parameters.
     */
    public KeypadFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_keypad, container, false);

        initContentViews();

        // Must follow initContentViews, as initDesign iterates buttonList and styles buttonDelete,
        // both of which are only assigned there.
        initDesign(getClass().getName());

        return view;
    }

    protected void initContentViews() {

        // Récupération des paramètres envoyés par l'activité parent
        Bundle b = getArguments();
        // Reads the view controller here as well, so it is available to anything after this point
        // even before initDesign runs.
        if (b != null) {
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // The buttons do not depend on the view controller: without one, the keypad still shows.
        Button button_1 = (Button) view.findViewById(R.id.pad_1);
        Button button_2 = (Button) view.findViewById(R.id.pad_2);
        Button button_3 = (Button) view.findViewById(R.id.pad_3);
        Button button_4 = (Button) view.findViewById(R.id.pad_4);
        Button button_5 = (Button) view.findViewById(R.id.pad_5);
        Button button_6 = (Button) view.findViewById(R.id.pad_6);
        Button button_7 = (Button) view.findViewById(R.id.pad_7);
        Button button_8 = (Button) view.findViewById(R.id.pad_8);
        Button button_9 = (Button) view.findViewById(R.id.pad_9);
        Button button_0 = (Button) view.findViewById(R.id.pad_0);

        Button button_ok = (Button) view.findViewById(R.id.pad_ok);
        buttonDelete = (ImageButton) view.findViewById(R.id.pad_delete);

        // A disabled button delivers no clicks, so the pad_ok branch of onClick is not reached
        // until the OK button is enabled again.
        button_ok.setEnabled(false);

        // Order follows the key labels 1 to 9, then 0, then OK; initDesign relies only on
        // membership, not on position.
        buttonList = new ArrayList<Button>();
        buttonList.add(button_1);
        buttonList.add(button_2);
        buttonList.add(button_3);
        buttonList.add(button_4);
        buttonList.add(button_5);
        buttonList.add(button_6);
        buttonList.add(button_7);
        buttonList.add(button_8);
        buttonList.add(button_9);
        buttonList.add(button_0);
        buttonList.add(button_ok);
    }

    protected void initDesign(final String classPath) {

        // Récupération des paramètres envoyés par l'activité parent
        Bundle b = getArguments();
        if (b != null) {
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        // All option reads sit in this block; without a view controller the field defaults stay
        // and the keypad background is left as the layout draws it.
        if (viewController != null) {

            // Backgroud
            if (viewController.getDescription(RString(R.string.keypad_background_color)) != null) {
                BACKGROUND_COLOR = (String) viewController.getDescription(RString(R.string.keypad_background_color));
            }

            // Applied after the optional override so the default "#FFFFFF" is used when the
            // description has no background entry.
            view.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));

            // Textes
            if (viewController.getDescription(RString(R.string.keypad_color_text_enabled)) != null) {
                COLOR_TEXT_ENABLED = (String) viewController.getDescription(RString(R.string.keypad_color_text_enabled));
            }
            if (viewController.getDescription(RString(R.string.keypad_color_text_disabled)) != null) {
                COLOR_TEXT_DISABLED = (String) viewController.getDescription(RString(R.string.keypad_color_text_disabled));
            }

            // Boutons
            if (viewController.getDescription(RString(R.string.keypad_background_button)) != null) {
                BACKGROUND_BUTTON = (String) viewController.getDescription(RString(R.string.keypad_background_button));
            }
            if (viewController.getDescription(RString(R.string.keypad_background_button_ok)) != null) {
                BACKGROUND_BUTTON_OK = (String) viewController.getDescription(RString(R.string.keypad_background_button_ok));
            }
            if (viewController.getDescription(RString(R.string.keypad_background_button_delete)) != null) {
                BACKGROUND_BUTTON_DELETE = (String) viewController.getDescription(RString(R.string.keypad_background_button_delete));
            }
            if (viewController.getDescription(RString(R.string.keypad_color_text_enabled_button_ok)) != null) {
                COLOR_TEXT_ENABLE_BUTTON_OK = (String) viewController.getDescription(RString(R.string.keypad_color_text_enabled_button_ok));
            }
            if (viewController.getDescription(RString(R.string.keypad_color_text_button_delete)) != null) {
                COLOR_TEXT_BUTTON_DELETE = (String) viewController.getDescription(RString(R.string.keypad_color_text_button_delete));
            }

            // Chargement des textes du keypad
            TEXT_NO_MATCH = getString(R.string.KEYPAD_NO_MATCH);
            // Loaded from resources only in this branch, so the feedback text shown below falls
            // back to the field default "no input" when no view controller is given.
            TEXT_NO_INPUT = getString(R.string.KEYPAD_NO_INPUT);

            // Input View
            textInputView = (TextView) view.findViewById(R.id.pad_input);
            if (textInputView != null) {
                if (viewController.getDescription(RString(R.string.keypad_color_input_text)) != null) {
                    textInputView.setTextColor(Color.parseColor((String) viewController.getDescription(RString(R.string.keypad_color_input_text))));
                }
                if (viewController.getDescription(RString(R.string.keypad_size_input_text)) != null) {
                    // The stored value is read as an Integer and multiplied by the factor from
                    // Utils.getDp; a value stored as a String here would throw ClassCastException.
                    textInputView.setTextSize(((Integer) viewController.getDescription(RString(R.string.keypad_size_input_text))) * Utils.getDp(getActivity()));
                }
            }

            // FeedBack View
            textFeedbackView = (TextView) view.findViewById(R.id.pad_feedback);
            if (textFeedbackView != null) {
                if (viewController.getDescription(RString(R.string.keypad_color_feedback_text)) != null) {
                    textFeedbackView.setTextColor(Color.parseColor((String) viewController.getDescription(RString(R.string.keypad_color_feedback_text))));
                }
                // Font
                if (viewController.getDescription(RString(R.string.keypad_font_feedback_text)) != null && !viewController.getDescription(RString(R.string.keypad_font_feedback_text)).equals("")) {
                    // An empty font name is skipped, so the feedback view keeps the layout's
                    // typeface.
                    textFeedbackView.setTypeface(assetManager.getTypeFace((String) viewController.getDescription(RString(R.string.keypad_font_feedback_text))));
                }
            }

        }

        // Mise en forme des boutons
        for (Button button : buttonList) {

            // Gestions du onClick
            button.setOnClickListener(this);

            // Couleur de base du texte
            button.setTextColor(Color.parseColor(COLOR_TEXT_ENABLED));
            // Keeps the button's current typeface family and only forces its bold style.
            button.setTypeface(button.getTypeface(), Typeface.BOLD);

            // "Roundisation" des boutons
            if (button.getId() == R.id.pad_ok) {
                // The OK key takes fixed colours rather than BACKGROUND_BUTTON, so the digit-key
                // background option does not affect it.
                button.setBackground(Utils.getIconStateList("#777777", "#dddddd", assetManager));
            } else {
                button.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON, "#dddddd", assetManager));
            }
        }

        // Mise en forme du bouton delete
        buttonDelete.setImageDrawable(assetManager.getDrawable("delete.png"));
        buttonDelete.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON_DELETE, "#dddddd", assetManager));
        buttonDelete.setAdjustViewBounds(true);
        buttonDelete.setOnClickListener(this);

        // Looked up again outside the viewController block so the input and feedback views are
        // reset even when no view controller was passed.
        textInputView = (TextView) view.findViewById(R.id.pad_input);
        textInputView.setText("");


        textFeedbackView = (TextView) view.findViewById(R.id.pad_feedback);
        // The feedback line starts on the "no input" message while the input is empty.
        textFeedbackView.setText(TEXT_NO_INPUT);
    }

    /**
     * Runs for the digit keys, OK and delete, since initDesign registers this fragment as the
     * listener on all of them.
     */
    @Override
    public void onClick(View v) {

        // On récupère les clavier d'entré
        textInputView = (TextView) view.findViewById(R.id.pad_input);
        // The views are looked up again on each click instead of trusting the fields set in
        // initDesign.
        textFeedbackView = (TextView) view.findViewById(R.id.pad_feedback);

        // Définition de la validité de l'input
        boolean inputOk = false;

        // On récupère l'imput string
        String codeInput = textInputView.getText().toString();

        // Ajout des input
        if (codeInput.length() < 9) {
            // Appends only while fewer than nine digits are present, so input stops at nine
            // characters: with "12345678" a press on 9 gives "123456789", and later digit presses
            // leave the text unchanged but still trigger onButtonClick.
            if (v.getId() == R.id.pad_1) {
                textInputView.setText(codeInput + "1");
            } else if (v.getId() == R.id.pad_2) {
                textInputView.setText(codeInput + "2");
            } else if (v.getId() == R.id.pad_3) {
                textInputView.setText(codeInput + "3");
            } else if (v.getId() == R.id.pad_4) {
                textInputView.setText(codeInput + "4");
            } else if (v.getId() == R.id.pad_5) {
                textInputView.setText(codeInput + "5");
            } else if (v.getId() == R.id.pad_6) {
                textInputView.setText(codeInput + "6");
            } else if (v.getId() == R.id.pad_7) {
                textInputView.setText(codeInput + "7");
            } else if (v.getId() == R.id.pad_8) {
                textInputView.setText(codeInput + "8");
            } else if (v.getId() == R.id.pad_9) {
                textInputView.setText(codeInput + "9");
            } else if (v.getId() == R.id.pad_0) {
                textInputView.setText(codeInput + "0");
            }
        }


        // Gestion du bouton "supprimer"
        if (v.getId() == R.id.pad_delete) {
            // Delete on an empty input does nothing; otherwise it drops the last character, so
            // "123" becomes "12".
            if (codeInput.length() > 0) {
                textInputView.setText(codeInput.substring(0, codeInput.length() - 1));
            }

        } else if (v.getId() == R.id.pad_ok) {
            // OK never changes the text; it only routes the current input to onButtonOkClick
            // instead of onButtonClick.
            inputOk = true;
        }

        // On remet à jours le string de l'input
        codeInput = textInputView.getText().toString();

        // Exactly one callback runs per click, always with the text as it stands after this
        // click's edit.
        if (inputOk) {
            onButtonOkClick(codeInput);
        } else {
            onButtonClick(codeInput);
        }
    }

    abstract protected void onButtonClick(String input);

    abstract protected void onButtonOkClick(String input);
}
