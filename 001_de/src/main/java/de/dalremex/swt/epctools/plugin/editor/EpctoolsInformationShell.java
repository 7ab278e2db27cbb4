/*
 * Opens a small window for editing the current EPC model's documentation attributes: model name,
 * date, authors and published. The constructor does all the work: it takes the model from the
 * editor, builds the widgets at fixed positions and opens the window. OK trims the four fields,
 * writes them back to that model and flags the editor as changed; Cancel discards them. Both
 * buttons then close the window.
 */
package de.dalremex.swt.epctools.plugin.editor;

import de.dalremex.swt.epctools.model.EPC;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shell for the model documentation
 */
public class EpctoolsInformationShell {

    private Shell shell = null;
    private EpctoolsEditor editor = null;
    private Composite parent = null;
    /**
     * The model is captured once in the constructor, and OK writes to this same instance later.
     */
    private EPC epc = null;

    private Label publishedLabel = null;
    private Label authorsLabel = null;
    private Label nameLabel = null;
    private Label dateLabel = null;
    private Button cancelButton = null;
    private Button okButton = null;

    private Text published = null;
    private Text authors = null;
    private Text name = null;
    private Text date = null;

    /**
     * Constructor
     * @param editor EpctoolsEditor
     * @param parent Composite
     */
    public EpctoolsInformationShell(EpctoolsEditor editor, Composite parent)
        throws Exception
    {
        this.editor = editor;
        this.parent = parent;
        epc = editor.getCurrentEPC();
        // SWT's Shell.open does not block, so the constructor returns while the window is still
        // showing; all further work happens in the button listeners.
        setLayout();
    }

    /**
     * Sets the layout
     */
    private void setLayout() throws Exception
    {
        int width = 400;
        // Vertical cursor for absolute placement; each step adds the previous widget's height plus
        // a gap. Traced values: name label 10, name text 35 (height 40), date label 90, date text
        // 115, authors label 150, authors text 175 (height 60), published label 250, published
        // text 275, buttons 340.
        int currentHeight = 10;

        shell = new Shell(parent.getShell());
        shell.setText("Modeldocumentation");

            // Modelname
            nameLabel = new Label(shell, SWT.LEFT);
            nameLabel.setText("Modelname");
            nameLabel.setEnabled(true);
            nameLabel.setBounds(5, currentHeight, width, 20);

            name = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
            currentHeight += 25;
            name.setBounds(5, currentHeight, width, 40);
            // SWT's Text.setText rejects null, so the model's name, author and published getters
            // must return non-null strings here; only the date is guarded below.
            name.setText(epc.getModelname());

            // Date
            dateLabel = new Label(shell, SWT.LEFT);
            dateLabel.setText("Date");
            dateLabel.setEnabled(true);
            currentHeight += 55;
            dateLabel.setBounds(5, currentHeight, width, 20);

            date = new Text(shell, SWT.BORDER | SWT.DROP_DOWN);
            currentHeight += 25;
            date.setBounds(5, currentHeight, width-22, 20);
            String temp = epc.getDate();
            // A null or blank model date is replaced by today's date in the form
            // day.month.four-digit-year. It appears only in the field and reaches the model only
            // if OK is pressed.
            if (temp == null || temp.trim().length()==0)
            {
                java.util.Date dd = new java.util.Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                temp = sdf.format(dd);
            }
            date.setText(temp);

            // Authors
            authorsLabel = new Label(shell, SWT.LEFT);
            authorsLabel.setText("Authors");
            authorsLabel.setEnabled(true);
            currentHeight += 35;
            authorsLabel.setBounds(5, currentHeight, width-5, 20);

            authors = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
            authors.setText(epc.getAuthor());
            currentHeight += 25;
            authors.setBounds(5, currentHeight, width-5, 60);

            // Published
            publishedLabel = new Label(shell, SWT.LEFT);
            publishedLabel.setText("Published");
            currentHeight += 75;
            publishedLabel.setBounds(5, currentHeight, width-5, 20);
            publishedLabel.setEnabled(true);

            published = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
            published.setText(epc.getPublished());
            currentHeight += 25;
            published.setBounds(5, currentHeight, width-5, 60);


            // Cancel Button
            cancelButton = new Button(shell, SWT.PUSH | SWT.CENTER);
            cancelButton.setText("Cancel");
            cancelButton.addSelectionListener(new ButtonListenerCancel());
            currentHeight += 65;
            // Both buttons share one row near the right edge of the 400-pixel width: Cancel at
            // x=235 and OK at x=320, each 60 wide.
            cancelButton.setBounds(width-165, currentHeight, 60, 30);

            // Ok Button
            okButton = new Button(shell, SWT.PUSH | SWT.CENTER);
            okButton.setText("OK");
            okButton.addSelectionListener(new ButtonListenerOk());
            okButton.setBounds(width-80, currentHeight, 60, 30);

        // pack sizes the shell to the bounds of the widgets placed above, so no explicit shell
        // size is needed.
        shell.pack();
        shell.open();
    }

    /**
     * Performs the action when shell is closed.
     * @param save boolean if yes content is saved to model
     */
    private void close(boolean save)
    {
        // Each value is trimmed before it is stored, so a field holding only spaces becomes an
        // empty string in the model.
        if (save)
        {
            // Save values of attributes in model
            epc.setAuthor(authors.getText().trim());
            epc.setDate(date.getText().trim());
            epc.setModelname(name.getText().trim());
            epc.setPublished(published.getText().trim());

            // The values are set directly on the model, not through a command. The editor is
            // therefore marked dirty and notified with a null event here.
            editor.setDirty();
            editor.commandStackChanged(null);
        }

        // SWT's Shell.close also disposes the shell, so this object cannot be reused after either
        // button is pressed.
        shell.close();
    }

    /**
     * Listener for the Ok button
     */
    class ButtonListenerOk implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
            close(true);
        }

        /**
         * Push buttons report clicks through widgetSelected, so nothing is done for default
         * selection.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

    /**
     * Listener for the Cancel button
     */
    class ButtonListenerCancel implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
            close(false);
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        }
    }

}
