package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Classe utilitária para acessar o Dropbox Core API v2.
 *
 */
public class DropboxV2 {

    // TAG para mensagens de debug.
    private static final String TAG = "DROPBOX_V2";

    // Chave da preferência que armazena o "token" de acesso.
    static final String ACCESS_TOKEN = "ACCESS_KEY";

    // Identificador das ações de envio/sobrescrita de arquivos.
    private static final int UPLOAD_DOCUMENT = 1;

    // Identificador das ações de backup.
    static final int UPLOAD_BACKUP = 2;
    /**
     * These action codes are saved in "dropbox_action" for ActivityDropboxLogin to run again after
     * the sign-in. UPLOAD_AUTOMATIC_BACKUP differs from UPLOAD_BACKUP only in closing the dialog
     * silently when the upload succeeds.
     */
    static final int DOWNLOAD_BACKUP = 3;
    static final int GET_BACKUPS_LIST = 4;
    static final int UPLOAD_AUTOMATIC_BACKUP = 5;

    // Informa que ocorreram erros.
    private boolean errorOccurred = false;

    // Tipos de pasta.
    public static final int FOLDER_V2 = 0;
    /**
     * FOLDER_IOS is the value passed to the backup list dialog and to saveBackupDate.
     */
    public static final int FOLDER_V3 = 1;
    public static final int FOLDER_IOS= 3;

    // Objeto usado para realizar a conexão e acessar o Cliente da API do Dropbox.
    private DbxClientV2 client;

    // Armazena a listagem de backups do usuário. (nome, data e se é backup do usuário)
    private final List<ModelFileBackup> listFiles = new ArrayList<>();

    // Nome do arquivo a ser enviado/baixado do Dropbox.
    private String fileName;

    // Arquivo a ser enviado para o Dropbox (envio e download).
    private File file;

    // Representa as ações a serem executadas no Dropbox.
    private int action;

    // Componentes para informar o status da conexão.
    private Dialog dlgProgress;
    private ProgressBar progressAction;
    private TextView textMessage;
    private TextView textFileName;
    private Button buttonClose;

    /**
     * These are fixed at construction. The Dropbox folder name comes from the
     * "dropbox_folder_name" preference and defaults to the app name, so every remote path is "/" +
     * folderAppName + "/" + name.
     */
    private final BackupManager backupManager;
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    private final String folderAppName;
    /**
     * This is overwritten by each operation and shown as-is when the work finishes. If no client
     * is available, the initial text set in the constructor is what the user sees.
     */
    private String message;

    public DropboxV2(Context context) {
        this.context = context;
        this.functions = new Functions(context);
        this.preferences = functions.getSharedPreferences();
        this.backupManager = new BackupManager(context);
        this.message = context.getString(R.string.message_drive_01);
        this.folderAppName = preferences.getString("dropbox_folder_name", context.getString(R.string.app_name));
    }

    /**
     * Exclui do Dropbox backups automáticos mais antigos, para otimizar espaço.<br>
     * Mantém os oito arquivos mais recentes.
     */
    private void cleanBackupFolder() {
        // Entries at indices 0 to 7 are always kept. Beyond that, only entries whose type equals
        // the "automatic" label are deleted, so user backups and other files survive at any
        // position. Example: with 12 listed files, indices 8 to 11 are checked. A deleted file also
        // leaves the list that the user is shown.
        logMessage("cleanBackupFolder()");
        // Ordena a lista de arquivos da data mais recente para a mais antiga.
        sortListFiles();
        // Exclui do Dropbox os arquivos anteriores aos oito últimos.
        for (int index=0; index<listFiles.size(); index++) {
            ModelFileBackup backup = listFiles.get(index);
            // Mantém oito arquivos de backup.
            if (index > 7) {
                // Exclui apenas os backups automáticos.
                if (backup.getFileFormat().equals(context.getString(R.string.automatic))
                        && deleteFile(backup.getFileName())) {
                    listFiles.remove(index--);
                }
            }
        }
    }

    /**
     * Limpa o 'token' de acesso ao Dropbox.
     * <p>Faz com que seja necessário logar novamente.</p>
     */
    private void clearKeyToken() {
        // The "dropbox" flag is reset to 0 together with the token removal, so isLogged() returns
        // false and the next start() opens the login activity.
        SharedPreferences prefs = functions.getSharedPreferences();
        prefs.edit().putInt("dropbox", 0).apply();
        // Remove o "token" de conexão.
        prefs.edit().remove(ACCESS_TOKEN).apply();
    }

    /**
     * Fecha o dialog de conexão e a atividade de login.
     */
    private void close() {
        // The login activity may not exist, for example when the token was already stored, so a
        // null instance is simply skipped.
        hideDialogConnection();
        // Fecha a atividade de login.
        Activity activity = ActivityDropboxLogin.getInstance();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Exclui um arquivo do Dropbox.
     *
     * @param fileName nome do arquivo.
     */
    private boolean deleteFile(final String fileName) {
        // Failures are only logged, never rethrown, so cleanBackupFolder keeps deleting the
        // remaining files after one fails; the result tells whether the file is gone.
        logMessage("deleteFile(): " + fileName);
        try {
            // Caminho da pasta da aplicação no Dropbox.
            String folderAppDropbox = "/" + folderAppName + "/";
            // Caminho do arquivo.
            String folderFile = folderAppDropbox + fileName;
            // Obtém os metadados do arquivo.
            Metadata metadata = client.files().getMetadata(folderFile);
            // Exclui o arquivo.
            client.files().deleteV2(metadata.getPathLower());
            // Loga a operação.
            logMessage("The file: " + fileName + " was successfully deleted!");
            return true;
        } catch (DbxException ex) {
            logMessage("error: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Baixa um arquivo de backup do Dropbox.
     *
     */
    private void downloadBackup() throws DbxException, IOException {
        // This writes into the local file set by startDownloadBackup, replacing its contents. The
        // message is changed only when the metadata lookup returns an entry.
        logMessage("downloadBackup(): " + fileName);
        // Caminho da pasta da aplicação no Dropbox.
        String folderAppDropbox = "/" + folderAppName + "/";
        // Caminho do arquivo.
        String folderFile = folderAppDropbox + fileName;
        // Obtém os metadados do arquivo.
        Metadata metadata = client.files().getMetadata(folderFile);
        // Se encontrou o arquivo continua.
        if (metadata != null) {
            // Cria o stream para saída do arquivo baixado.
            try (FileOutputStream os = new FileOutputStream(file)) {
                // Baixa o arquivo.
                client.files().download(metadata.getPathLower()).download(os);
            }
            // Armazena a mensagem a ser exibida para o usuário.
            message = context.getString(R.string.message_file_downloaded) + "\n\n" + fileName;
        }
    }

    /**
     * Executa o envio, download e listagem de arquivos de backup.<br>
     * A execução é em background (Thread) e a interface do usuário
     * é atualizada na thread principal.
     */
    private void executeOnBackground() {
        // Obtém o objeto do cliente a partir do "token" de acesso.
        client = getClient();
        // Exibe o dialog informando o status da operação.
        showDialogConnection();

        // Executa as operações no Dropbox em uma nova thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            // With no stored token the switch is skipped, but the UI update below still runs and
            // shows the current message.
            if (client != null) {
                try {
                    // Executa a ação selecionada.
                    switch (action) {
                        case UPLOAD_DOCUMENT:   // Envia um arquivo qualquer.
                            uploadDocument();
                            break;
                        // There is no break here on purpose: the automatic mode logs and then
                        // performs the same upload as UPLOAD_BACKUP.
                        case UPLOAD_AUTOMATIC_BACKUP:
                            logMessage("automatic backup");
                        case UPLOAD_BACKUP:
                            uploadBackup();
                            break;
                        case DOWNLOAD_BACKUP:   // Baixa um arquivo.
                            downloadBackup();
                            break;
                        case GET_BACKUPS_LIST:  // Obtém a lista de arquivos de backup.
                            getBackups();
                            break;
                    }
                } catch (DbxException | IOException ex) {
                    // Any Dropbox or I/O failure sets errorOccurred. The raw text is replaced only
                    // when it contains "not_found". The token checks below run on the composed
                    // message, which still holds the raw error text.
                    String error = ex.getMessage();
                    errorOccurred = true;
                    // Mensagem a ser exibida informando que o arquivo não foi encontrado.
                    if (error != null && error.contains("not_found"))
                        error = context.getString(R.string.message_dropbox_05);
                    // Armazena a mensagem a ser exibida para o usuário.
                    message = context.getString(R.string.message_error_try_again) + "\n\n" + error;
                    // Se o "token" de acesso for inválido, limpa o 'token' de acesso.
                    if (message.contains("token is malformed"))
                        clearKeyToken();
                    // Both token-format errors drop the stored token, so the user is asked to log
                    // in again on the next attempt.
                    if (message.contains("oauth2-access-token"))
                        clearKeyToken();
                    // This replaces the whole message, including the raw error, with a hint
                    // pointing to the settings entry for Dropbox.
                    if (message.contains("invalid_access_token")) {
                        // O aplicativo não tem permissão para acessar o Dropbox.
                        message = context.getString(R.string.message_dropbox_03) + "\n\n"
                                + context.getString(R.string.title_settings)
                                + "-" + context.getString(R.string.dropbox);
                    }
                    // Exibe o erro no 'logcat'.
                    logMessage("Error: " + ex.getMessage());
                }
            }

            // Atualiza a interface do usuário na thread principal.
            Handler handler = new Handler(Looper.getMainLooper());
            // Dialog views may be touched only on the main thread. They were assigned in
            // showDialogConnection before this task was submitted.
            handler.post(() -> {
                // Exibe a mensagem de conclusão da operação.
                textMessage.setText(message);
                // Oculta a barra de progresso.
                progressAction.setVisibility(View.GONE);

                // A successful automatic backup never shows the close button. On error the dialog
                // stays open with the message so the user can see it.
                if (action == UPLOAD_AUTOMATIC_BACKUP) {
                    // Fecha o dialog silenciosamente.
                    if (!errorOccurred)
                        hideDialogConnection();
                } else {
                    // Exibe o componente para fechar a atividade.
                    buttonClose.setVisibility(View.VISIBLE);
                    // If the list is empty, the dialog keeps showing the "no files" message set by
                    // getBackups instead of opening the list.
                    if (action == GET_BACKUPS_LIST) {
                        if (!listFiles.isEmpty()) {
                            // Exibe a lista de arquivos.
                            showDialogBackups();
                        }
                    }

                    // Restaura o arquivo de backup.
                    if (action == DOWNLOAD_BACKUP) {
                        // This asks for confirmation only after the download; the local database
                        // is not touched until the user accepts.
                        showDialogConfirmRestore();
                    }

                }

            });
        });
        // The thread ends once the operation is done.
        executor.shutdown();

    }

    /**
     * Obtém lista de arquivos de backup do usuário.
     *
     */
    private void getBackups() throws DbxException {
        // An empty list after the listing means the folder held no .db, .sqlite or .string
        // entries.
        logMessage("getBackups()");
        setListFiles();
        if (listFiles.isEmpty()) {
            message = context.getString(R.string.message_dropbox_05);
        }
    }

    /**
     * Obtém o "Token" de acesso para efetuar conexão com o Dropbox.
     *
     * @return client.
     */
    private DbxClientV2 getClient() {
        // Obtém da SharedPreferences o "token" de acesso.
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        // Cria a conexão com o Dropbox.
        DbxRequestConfig config = new DbxRequestConfig("dropbox");
        // Returns null when no token is stored; executeOnBackground then skips the remote work.
        return (accessToken != null) ? new DbxClientV2(config, accessToken) : null;
    }

    /**
     * Obtem o e-mail do usuário.
     *
     * @return e-mail.
     */
    private String getEmail() {
        try {
            // This is a network call, so it is only invoked from background executors or after a
            // listing has completed.
            return client.users().getCurrentAccount().getEmail();
        } catch (DbxException ex) {
            logMessage(ex.getMessage());
            // An empty string signals failure to showDialogConnection, which then shows the "no
            // connection" text instead of the email.
            return "";
        }
    }

    /**
     * Obtém a extensão do arquivo a partir do nome completo.
     *
     * @param fileName nome completo do arquivo.
     * @return extensão.
     */
    private String getExtension(String fileName) {
        // When the name has no dot, lastIndexOf gives -1 and the whole name is returned. Example:
        // "backup" yields "backup", and "a.b.db" yields "db".
        int pos = fileName.lastIndexOf(".");
        int len = fileName.length();
        return fileName.substring(pos+1, len);
    }

    /**
     * Obtém a data no nome do arquivo.<br>
     * Se não for de backup, retorna vazio.
     *
     * @param fileName Nome do arquivo.
     * @return Data do arquivo.
     */
    private String getFileDate(String fileName) {
        // Only names of exactly 22 characters ending in "db", or 26 characters ending in "sqlite",
        // are treated as dated. The date is the ten characters at indices 9 to 18. Any other name
        // gets "" and sorts after all dated entries once the list is reversed.
        if (fileName.length() == 22)
            if (getExtension(fileName).equals("db"))
                return fileName.substring(9, 19);
        if (fileName.length() == 26)
            if (getExtension(fileName).equals("sqlite"))
                return fileName.substring(9, 19);
        return "";
    }

    /**
     * Obtém o tipo de arquivo de backup.<br>
     * Se não for de backup retorna o nome do arquivo.<br>
     * Ex.: Automático, Usuário.
     *
     * @param fileName Nome do arquivo.
     * @return tipo do backup.
     */
    private String getFileType(String fileName) {
        if (fileName != null) {
            // The fixed manual backup name is labelled as a user backup. This is checked before
            // the length test, so it is never classified as automatic.
            if (fileName.equals("database.sqlite"))
                return context.getString(R.string.user) + " " + "sqlite";
            // A 26-character ".sqlite" name is labelled automatic. cleanBackupFolder deletes only
            // entries carrying this exact label.
            if (fileName.length() == 26)
                if (getExtension(fileName).equals("sqlite"))
                    fileName = context.getString(R.string.automatic);
        }
        return fileName;
    }

    /**
     * Obtém a mensagem a ser incluída no dialog de progresso,
     * de acordo com a ação em execução (envio, download ou listagem).
     *
     * @return Mensagem para informar o status da operação no Dropbox.
     */
    private int getMessageConnection() {
        // Returns a string resource id, not text. Any action other than upload or download falls
        // back to the listing message.
        if (action == UPLOAD_DOCUMENT || action == UPLOAD_BACKUP || action == UPLOAD_AUTOMATIC_BACKUP) {
            return R.string.message_dropbox_01;
        } else if (action == DOWNLOAD_BACKUP) {
            return R.string.message_dropbox_02;
        } else {
            return R.string.message_progress_07;
        }
    }

    /**
     * Oculta o dialog de andamento da operação.
     */
    private void hideDialogConnection() {
        // Oculta o dialog de progresso.
        if (dlgProgress != null) {
            dlgProgress.dismiss();
        }
    }

    /**
     * Verifica se a aplicação já possui acesso ao User's Dropbox Account.
     *
     * @return 'true' se possui acesso, senão 'false'.
     */
    private boolean isLogged() {
        // Obtém da SharedPreferences o "token" de acesso.
        return (preferences.getString(ACCESS_TOKEN, null) != null);
    }

    /**
     * Cria uma mensagem de log.
     *
     * @param text Texto da mensagem.
     */
    private void logMessage(String text) {
        Log.i(TAG, text);
    }

    /**
     * Restaura o arquivo de backup.
     */
    private void restore(File fileInput) {
        logMessage("restore(): " + fileName);
        // Instancia o Gerenciador de Arquivos.
        BackupManager bm = new BackupManager(context);
        // Restaura o arquivo de backup.
        File fileDatabase = context.getDatabasePath("database");
        // The backup is copied over the file at the "database" path. The result text depends only
        // on the copy's boolean result.
        if (bm.copyFile(fileInput, fileDatabase)) {
            // Exibe o resultado da restauração.
            textMessage.setText(R.string.message_information_02);
            textFileName.setText(fileName);
            textFileName.setVisibility(View.VISIBLE);
        } else {
            textMessage.setText(R.string.message_attention_04);
        }
    }

    /**
     * Atualiza a listagem de arquivos de backup do Dropbox.
     */
    private void setListFiles() throws DbxException {
        // Obtém os metadados dos arquivos da pasta da aplicação no Dropbox.
        ListFolderResult result = client.files().listFolder("/" + folderAppName + "/");
        // Only .db, .sqlite and .string entries become list items. The last argument is always 0,
        // and the date and type come from the name alone.
        for (Metadata metadata : result.getEntries()) {
            String fileName = metadata.getName();
            if (getExtension(fileName).equals("db")
                    || getExtension(fileName).equals("sqlite")
                    || getExtension(fileName).equals("string")) {
                listFiles.add(new ModelFileBackup(fileName, getFileDate(fileName), getFileType(fileName), 0));
            }
        }
        // Cleanup runs on every listing, including the one after each backup upload, so old
        // automatic backups are pruned both when listing and when uploading.
        cleanBackupFolder();
    }

    /**
     * Exibe um dialog exibindo a lista de arquivos de backup.<br>
     * O usuário seleciona o arquivo desejado e inicia o restore.
     */
    private void showDialogBackups() {
        logMessage("showDialogBackups()");
        // Oculta o dialog de progresso.
        hideDialogConnection();

        // Picking a file starts a fresh instance with its own dialog and state. A null selection
        // closes the dialog and the login activity.
        DialogBackups dialogBackups = DialogBackups.newInstance(context, getEmail(), listFiles, (file) -> {
            if (file != null) {
                BackupManager backupManager = new BackupManager(context);
                File fileInput = backupManager.getFileContainer(file.getFileName());
                DropboxV2 dropboxV2 = new DropboxV2(context);
                dropboxV2.startDownloadBackup(fileInput);
            } else {
                close();
            }
        });
        dialogBackups.setType(R.string.dropbox, FOLDER_IOS);
        // The context must be a FragmentActivity here, or the cast throws.
        dialogBackups.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * Exibe um dialog pedindo a confirmação de restauração do arquivo de backup.
     */
    private void showDialogConfirmRestore() {
        logMessage("showDialogConfirmRestore()");
        // Cria o dialog personalizado.
        CustomDialog alertDialog = new CustomDialog(context);
        // Exibe o dialog personalizado.
        Dialog dialog = alertDialog.buildDialog(R.layout.dialog_confirm, true);
        // Exibe a mensagem de aviso.
        alertDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);
        // Habilita os botões.
        View buttonOk = alertDialog.setButtonDialog(R.id.buttonOk);
        // The dialog comes from CustomDialog.buildDialog and is dismissed by either button.
        View buttonNo = alertDialog.setButtonDialog(R.id.buttonCancel);
        // Carrega a função do botão de confirmação.
        buttonOk.setOnClickListener((v1) -> {
            // Fecha o dialog.
            dialog.dismiss();
            // Inicia o processo de restauração.
            restore(file);
        });

        // Carrega a função do botão de cancelamento.
        buttonNo.setOnClickListener((v1) -> {
            // Fecha o dialog.
            dialog.dismiss();
        });
    }

    /**
     * Exibe um dialog exibindo o status da operação.
     */
    private void showDialogConnection() {
        logMessage("showDialogConnection()");
        // Exibe o dialog de progresso.
        dlgProgress = new Dialog(context);
        // This must be created on the main thread. The views found below are later updated from
        // handler posts.
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        // Cancelling only dismisses the dialog; background work keeps running and still posts to
        // these views afterwards.
        dlgProgress.setCancelable(true);
        dlgProgress.show();

        // Carrega os subcomponentes do dialog.
        ImageView imageLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        imageLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dropbox);

        // Obtém os componentes do dialog de progresso.
        final TextView tvEmail = dlgProgress.findViewById(R.id.textEmail);
        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textFileName = dlgProgress.findViewById(R.id.textFileName);
        buttonClose = dlgProgress.findViewById(R.id.buttonClose);

        // Oculta o botão OK.
        buttonClose.setVisibility(View.GONE);

        // Configura ação do botão "OK".
        buttonClose.setOnClickListener((View v1) -> {
            // Fecha o dialog e a atividade de login.
            close();
        });

        // Inicia nova thread para obter o e-mail do usuário.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // This runs separately from the main operation, so the status text is set only while
            // the progress bar shows, and never replaces the final message.
            final String userEmail = getEmail();

            if (!userEmail.isEmpty()) {
                // Envia mensagem para a thread principal atualizar a UI.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    // Exibe o e-mail do usuário.
                    tvEmail.setText(userEmail);
                    // Exibe a mensagem do status da operação.
                    if (progressAction.getVisibility() == View.VISIBLE)
                        textMessage.setText(getMessageConnection());
                });
            } else {
                // Envia mensagem para a thread principal atualizar a UI.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    // Exibe a mensagem do status da operação.
                    if (progressAction.getVisibility() == View.VISIBLE)
                        textMessage.setText(R.string.message_dropbox_07);
                });
            }
        });
        // The thread ends once the lookup is done.
        executor.shutdown();
    }

    /**
     * Ordena os arquivos de acordo com a data informada no nome do arquivo.
     */
    private void sortListFiles() {
        // Sorts ascending by the date text, then reverses it, so the newest comes first. The order
        // is by text, so it follows the date only if the name format sorts that way.
        Collections.sort(listFiles, (item1, item2) -> item1.getFileDate().compareToIgnoreCase(item2.getFileDate()));
        Collections.reverse(listFiles);
    }

    /**
     * Inicia a conexão com o Dropbox.
     * <p>
     *     Se a aplicação não possui acesso ao User's Dropbox Account, inicia a Activity
     *     de login no Dropbox, senão executa a ação com o arquivo.
     * </p>
     */
    private void start() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Only the presence of a token is checked, not its validity. An invalid token is detected
        // later from the error text in executeOnBackground.
        if (isLogged()) {
            executeOnBackground();
            logMessage("Dropbox: app is linked.");
        } else {
            // Without a token the action is not run here. It is saved to preferences for the login
            // activity to pick up.
            startActivityLogin(context, action, file, fileName);
            logMessage("Dropbox: app isn't linked, open the ActivityLogin.");
        }
    }

    /**
     * Chama a Activity de login no Dropbox.
     *
     * @param context      Activity atual do usuário.
     * @param action       Ação a ser executada.
     * @param fileContainer   Arquivo a ser enviado/baixado.
     * @param fileName       Nome do arquivo.
     */
    private void startActivityLogin(Context context, int action, File fileContainer, String fileName) {
        logMessage("startActivityLogin()");
        // Only the local file's name is stored, not its path. "dropbox_show_message" is reset to
        // false on every login request.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dropbox_action", action);
        editor.putString("file_name", fileName);
        editor.putBoolean("dropbox_show_message", false);
        if (fileContainer != null) {
            editor.putString("file_output", fileContainer.getName());
        }
        editor.apply();
        // Abre a Activity
        Activity activity = (Activity) context;
        // The context must be an Activity, or the cast throws before the login screen opens.
        Intent intent = new Intent(activity, ActivityDropboxLogin.class);
        activity.startActivity(intent);
    }

    /**
     * Envia arquivo de backup para o Dropbox.
     */
    private void uploadBackup() throws DbxException, IOException {
        // OVERWRITE replaces a remote file with the same name. Manual backups always use
        // "database.sqlite", so each one replaces the previous one.
        logMessage("uploadBackup(): " + fileName);
        // Caminho da pasta da aplicação no Dropbox.
        String folderAppDropbox = "/" + folderAppName + "/";
        // Caminho do arquivo.
        String folderFile = folderAppDropbox + fileName;
        // Cria o stream para entrada do arquivo a ser enviado.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // Envia o arquivo.
            client.files().uploadBuilder(folderFile).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
        }
        // Atualiza a lista de arquivos.
        setListFiles();
        // Armazena a mensagem a ser exibida para o usuário.
        message = context.getString(R.string.message_file_uploaded) + "\n\n" + fileName;
        // Salva a data do backup.
        backupManager.saveBackupDate(FOLDER_IOS);
    }

    /**
     * Envia o arquivo para o Dropbox.
     */
    private void uploadDocument() throws DbxException, IOException {
        // Unlike uploadBackup, this neither refreshes the list, prunes old backups nor records a
        // backup date.
        logMessage("uploadDocument(): " + fileName);
        // Caminho da pasta da aplicação no Dropbox.
        String folderAppDropbox = "/" + folderAppName + "/";
        // Caminho do arquivo.
        String folderFile = folderAppDropbox + fileName;
        // Cria o stream para entrada do arquivo a ser enviado.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // Envia o arquivo.
            client.files().uploadBuilder(folderFile).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
        }
        // Armazena a mensagem a ser exibida para o usuário.
        message = context.getString(R.string.message_file_uploaded) + "\n\n" + fileName;
    }

    /*
     * Métodos públicos.
     */

    /**
     * Obtém lista de arquivos de backup do Dropbox.
     */
    public void requestBackupList() {
        // No file is set for listing; file and fileName keep whatever values earlier calls on this
        // instance left.
        this.action = GET_BACKUPS_LIST;
        start();
    }

    /**
     * Inicia o download do arquivo de backup do Dropbox.
     *
     * @param fileRestore arquivo a ser baixado.
     */
    public void startDownloadBackup(File fileRestore) {
        this.action = DOWNLOAD_BACKUP;
        this.file = fileRestore;
        // The remote name is the local file's name, so the local container must carry the same
        // name as the Dropbox entry.
        this.fileName = fileRestore.getName();
        start();
    }

    /**
     * Inicia o envio do arquivo de backup para o Dropbox.
     *
     */
    public void startUploadBackup(File fileInput, boolean isAutomaticMode) {
        this.file = fileInput;
        this.action = isAutomaticMode ? UPLOAD_AUTOMATIC_BACKUP : UPLOAD_BACKUP;
        // Automatic uploads keep the local name, which must match the 26-character ".sqlite"
        // pattern to be pruned later. Manual uploads always go to "database.sqlite".
        this.fileName = isAutomaticMode ? fileInput.getName() : "database.sqlite";
        start();
    }

    /**
     * Envia o arquivo para o Dropbox.
     *
     * @param file arquivo a ser enviado.
     */
    public void startUploadFile(File file) {
        // Any file is sent under its own name into the app folder, replacing a remote file of the
        // same name.
        this.action = UPLOAD_DOCUMENT;
        this.file = file;
        this.fileName = file.getName();
        start();
    }
}
