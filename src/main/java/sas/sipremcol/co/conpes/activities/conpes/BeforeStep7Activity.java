/*
 * Lets the user record, before step 7 of a work order, which workforces and which installed or
 * retired materials belong to that order, keeping local database tables and two on-screen lists in
 * step. onCreate reads the order from ManagerOrden and the "anomalia" extra, instanceObjects wires
 * the buttons and both RecyclerViews, and mainProcess fills them from the database. The three
 * dialogs report back through onFinish, onAdd and onRemove, which write rows and then call
 * loadMaterials, which rebuilds the materials list from the database each time. Installing a
 * material lowers its quantity in articuloscliente, and deleting an installed one adds it back.
 * Continue forwards the anomaly to Paso7Activity and closes this screen.
 */
package sas.sipremcol.co.conpes.activities.conpes;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.activities.Paso7Activity;
import sas.sipremcol.co.conpes.adapters.ArticlesAdapter;
import sas.sipremcol.co.conpes.adapters.WorkforcesAdapter;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.dialogs.FindWorkforceDialog;
import sas.sipremcol.co.conpes.dialogs.InstallMaterialDialog;
import sas.sipremcol.co.conpes.dialogs.RemoveMaterialDialog;
import sas.sipremcol.co.conpes.models.conpes.ConpesManoObra;
import sas.sipremcol.co.conpes.models.conpes.ConpesPrincipalManoObra;
import sas.sipremcol.co.conpes.models.forRecyclerview.ArticleForAdapter;
import sas.sipremcol.co.conpes.utilidades.ManagerOrden;

import timber.log.Timber;

/**
 * The activity itself handles clicks on its four buttons, long clicks from the materials adapter
 * and the results of the three dialogs it opens, so every change on this screen passes through its
 * methods.
 */
public class BeforeStep7Activity extends AppCompatActivity implements View.OnClickListener, ArticlesAdapter.AdapterListener, FindWorkforceDialog.DialogListener, InstallMaterialDialog.DialogListener, RemoveMaterialDialog.DialogListener {

    // DECLARATION OF RESPECTIVE VIEWS, LISTS, DATA MANAGER OBJECTS , VARIABLES, RecyclerView.Adapter, LayoutManager, and others
    private AppDbManager appDbManager;

    private Button buttonAddWorkforce;
    private Button buttonAddMaterial;

    /**
     * Read once in onCreate; every query, insert and delete below filters or tags rows with this
     * order number.
     */
    private String order;
    /**
     * Empty when the intent has no extras, otherwise whatever the "anomalia" extra holds; it is
     * only passed on unchanged to Paso7Activity.
     */
    private String anomaly;

    /**
     * The same list instance is handed to the workforces adapter, so each change is followed by
     * setConpesManoObraArrayList to refresh the view.
     */
    private ArrayList<ConpesManoObra> workforcesArrayList;
    /**
     * Replaced by a new list on every loadMaterials call, so only the current field value matches
     * what the adapter shows.
     */
    private ArrayList<ArticleForAdapter> articleForAdapterArrayList;

    private WorkforcesAdapter workforcesAdapter;
    private ArticlesAdapter articlesAdapter;

    private TextView textViewNotAreWorkforces;
    private TextView textViewNotAreMaterials;

    private RecyclerView recyclerViewWorkforces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_step7);

        // CAPTURING DATA RECEIVED OF BUNDLE
        Bundle extras = getIntent().getExtras();
        // Default so the forwarded anomaly is an empty string rather than null when the activity
        // starts without extras.
        this.anomaly = "";
        if (extras != null) {
            this.anomaly = extras.getString("anomalia");
            // Logged at error level only as a trace of the received value; nothing depends on it.
            Timber.e("%s", anomaly);
        }

        // CREATING THE APPDBMANAGER OBJECT
        appDbManager = new AppDbManager(this);

        // CREATING ARRAY LIST OF WORKFORCES
        workforcesArrayList = new ArrayList<>();

        // GETTING ORDER FROM MANAGER ORDER WITH CONTEXT ACTIVITY
        order = ManagerOrden.getOrden(this);

        // INSTANCING THE RESPECTIVE VIEWS
        instanceObjects();

        // CALLING MAIN PROCESS
        mainProcess();
    }

    /**
     * Must run before mainProcess, because mainProcess and loadMaterials use the adapters and
     * empty-state text views created here.
     */
    private void instanceObjects() {

        // INNER VIEWS OF ACTIVITY
        buttonAddWorkforce = findViewById(R.id.button_add_workforces);
        buttonAddWorkforce.setOnClickListener(this);

        buttonAddMaterial = findViewById(R.id.button_add_material);
        buttonAddMaterial.setOnClickListener(this);

        // Not kept in a field because, unlike the two add buttons, it is never disabled.
        findViewById(R.id.button_remove_material).setOnClickListener(this);

        Button buttonContinue = findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(this);

        // INSTANCING THE VIEWS
        textViewNotAreWorkforces    = findViewById(R.id.textview_not_are_workforces);
        textViewNotAreMaterials     = findViewById(R.id.textview_not_are_materials);
        recyclerViewWorkforces      = findViewById(R.id.recyclerview_workforces);
        RecyclerView recyclerViewMaterials = findViewById(R.id.recyclerview_materials);

        // INSTANCING ADAPTERS, with a listener on long click
        workforcesAdapter = new WorkforcesAdapter(workforcesArrayList, manoObra -> new AlertDialog.Builder(BeforeStep7Activity.this)
                .setTitle("¿Desea eliminar la mano de obra seleccionada?")
                .setNegativeButton("cancelar", null)
                .setPositiveButton("Si, eliminar", ((dialog, which) -> removeWorkforce(manoObra.getDescripcion()))).create().show());

        // SETTING ADAPTER TO RECYCLERVIEW
        recyclerViewWorkforces.setAdapter(workforcesAdapter);
        recyclerViewWorkforces.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the list does not run its own nested scroll inside the
        // screen layout.
        recyclerViewWorkforces.setNestedScrollingEnabled(false);
        recyclerViewWorkforces.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // SETTING ADAPTERS OF ARTICLES
        articleForAdapterArrayList = new ArrayList<>();
        // The third argument is passed to the adapter unchanged; passing this routes long clicks
        // on a material to onLongClick.
        articlesAdapter = new ArticlesAdapter(articleForAdapterArrayList, this, 1);
        recyclerViewMaterials.setAdapter(articlesAdapter);
        recyclerViewMaterials.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMaterials.setNestedScrollingEnabled(false);
        recyclerViewMaterials.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Setting visibility of RecyclerView with Actions
        recyclerViewWorkforces.setVisibility(View.GONE);

    }

    /**
     * Any exception while loading, including one from the database, is only printed, leaving the
     * screen with whatever had been loaded before it.
     */
    private void mainProcess() {

        try {

            // LOAD MANO DE OBRA REGISTRADA
            workforcesArrayList.addAll(appDbManager.conpesManoObra().getAllByOrder(order));
            workforcesAdapter.setConpesManoObraArrayList(workforcesArrayList);
            // Empty-state swap: the message shows only when no workforce is linked; the same check
            // follows every add and remove.
            if (workforcesArrayList.isEmpty()) {
                textViewNotAreWorkforces.setVisibility(View.VISIBLE);
                recyclerViewWorkforces.setVisibility(View.GONE);
            } else {
                textViewNotAreWorkforces.setVisibility(View.GONE);
                recyclerViewWorkforces.setVisibility(View.VISIBLE);
            }

            // LOAD MATERIALES REGISTRADOS
            loadMaterials();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onFinish with the chosen description; getByDescription must return a row, since
     * its id and description are read straight away for the log and the link row.
     */
    private void addWorkforce(String nameOfWorkforce) {

        ConpesManoObra manoObra = appDbManager.conpesManoObra().getByDescription(nameOfWorkforce);
        Timber.w("[addWorkforce] - Mano Obra ID: %s, description: %s", manoObra.getId(), manoObra.getDescripcion());

        // Adding the workforce to array
        workforcesArrayList.add(manoObra);

        // Adding the workforce to the database
        appDbManager.conpesPrincipalManoObra().insert(new ConpesPrincipalManoObra(manoObra.getId(), order));

        // Setting this array to adapter
        workforcesAdapter.setConpesManoObraArrayList(workforcesArrayList);

        // The list was just added to, so this normally takes the else branch and shows the
        // RecyclerView.
        if (workforcesArrayList.isEmpty()) {
            textViewNotAreWorkforces.setVisibility(View.VISIBLE);
            recyclerViewWorkforces.setVisibility(View.GONE);
        } else {
            textViewNotAreWorkforces.setVisibility(View.GONE);
            recyclerViewWorkforces.setVisibility(View.VISIBLE);
        }

        // Loading the materials of the order
        loadMaterials();
    }

    /**
     * Called from the long-click confirmation on a workforce. It drops the workforce from the list
     * and its link row, then undoes each installed material tagged with its id through
     * deleteMaterialFromAdapter, which also returns stock, and finally deletes all its retired
     * rows before reloading.
     */
    private void removeWorkforce(String nameWorkforce) {

        ConpesManoObra manoObra = appDbManager.conpesManoObra().getByDescription(nameWorkforce);
        Timber.w("[removeWorkforce] - Mano Obra ID: %s, description: %s", manoObra.getId(), manoObra.getDescripcion());

        // Removing from array
        Iterator<ConpesManoObra> iterator = workforcesArrayList.iterator();
        while (iterator.hasNext()) {
            // Ids are compared because the looked-up object is a different instance from those in
            // the list; every entry with that id is removed, so a workforce added twice disappears
            // fully.
            if (iterator.next().getId() == manoObra.getId()) {
                iterator.remove();
            }
        }

        // Removing from Database
        Timber.w("[removeWorkforce] - Result: %s", appDbManager.conpesPrincipalManoObra().remove(manoObra.getId(), order));

        // Setting this array to adapter
        workforcesAdapter.setConpesManoObraArrayList(workforcesArrayList);

        if (workforcesArrayList.isEmpty()) {
            textViewNotAreWorkforces.setVisibility(View.VISIBLE);
            recyclerViewWorkforces.setVisibility(View.GONE);
        } else {
            textViewNotAreWorkforces.setVisibility(View.GONE);
            recyclerViewWorkforces.setVisibility(View.VISIBLE);
        }

        // GETTING THE ARTICLERS ASSOCIATED WITH THIS WORKFORCE
        Cursor cursor = appDbManager.realizarQuery("SELECT * FROM conpes_dato_material WHERE mano_obra_id = ? AND num_orden = ?", new String[] { String.valueOf(manoObra.getId()), order });

        // Each installed row of this workforce in the order is handled once; for example two rows
        // give two passes and two stock returns.
        if (cursor.moveToFirst()) {
            do {

                // Getting the Articulo Id
                String articuloCodeUcc = cursor.getString(cursor.getColumnIndex("material_coducc"));

                // Searching The articulo with this code
                Cursor cursorArticle = appDbManager.realizarQuery("SELECT * FROM articulos WHERE codigoucc = ? LIMIT 1", new String[] { articuloCodeUcc });

                // Rows whose code has no match in articulos are skipped, so they are neither
                // deleted nor counted back into stock.
                if (cursorArticle.moveToFirst()) {
                    ArticleForAdapter articleForAdapter = new ArticleForAdapter();

                    // Getting the articulo
                    articleForAdapter.setArticulo(appDbManager.articulos().getByCodeUcc(cursorArticle.getString(cursorArticle.getColumnIndex("codigoucc"))));
                    // The quantity comes from the row itself so the delete in
                    // deleteMaterialFromAdapter, which matches code, order and quantity, finds a
                    // row with these same values and returns exactly that amount to stock.
                    articleForAdapter.setQuantity(cursor.getInt(cursor.getColumnIndex("material_cant")));
                    articleForAdapter.setState("Instalado");

                    // Removing the material from database using method
                    deleteMaterialFromAdapter(articleForAdapter, 0);
                }

                cursorArticle.close();
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Removing the material returned from database using sql query
        appDbManager.ejecutarDelete("conpes_dato_material_ret", "mano_obra_id = ? AND num_orden = ?", new String[] { String.valueOf(manoObra.getId()), order });

        cursor.close();

        // Loading the articulos registred in the database
        loadMaterials();
    }

    /**
     * Rebuilds the materials list from the database for this order, both installed and retired
     * rows, and is the last step after every change and on resume, so the screen always follows
     * what is stored.
     */
    private void loadMaterials() {

        // INIT THE ARRAY
        articleForAdapterArrayList = new ArrayList<>();

        // LOAD ARTICLES OF THE ORDER FROM DATABASE
        articleForAdapterArrayList.addAll(appDbManager.articulos().getAllArticlesForAdapterByOrder(order));

        // Setting array
        articlesAdapter.setArticlesForAdapters(articleForAdapterArrayList);

        if (articleForAdapterArrayList.isEmpty()) {
            textViewNotAreMaterials.setVisibility(View.VISIBLE);
        } else {
            textViewNotAreMaterials.setVisibility(View.GONE);
        }

    }

    /**
     * Called from onAdd with a valid item. It shows the item at once, inserts an installed row for
     * the order, then reads current stock and writes stock minus quantity; for stock 10 and
     * quantity 3 the new value is 7. When no stock row exists, the update matches nothing.
     */
    private void addMaterialToAdapter(ArticleForAdapter articleForAdapter) {

        // Adding the item to array
        articleForAdapterArrayList.add(articleForAdapter);

        // Setting array to Adapter
        articlesAdapter.setArticlesForAdapters(articleForAdapterArrayList);

        // Changing visibility of text view or information
        this.textViewNotAreMaterials.setVisibility(View.GONE);

        // Register in database
        ContentValues values = new ContentValues();

        values.put("material_coducc", articleForAdapter.getArticulo().getCodigoUcc());
        values.put("material_cant", articleForAdapter.getQuantity());
        // An empty workforce id means the row is not tied to any workforce, so removeWorkforce,
        // which selects by mano_obra_id, never picks it up.
        values.put("mano_obra_id", "");
        values.put("num_orden", order);

        appDbManager.realizarInsert("conpes_dato_material", values);

        // Removing the cuantity of materiales the principal it's stock
        Cursor cursor = appDbManager.realizarQuery("SELECT cantidad_material FROM articuloscliente WHERE codigo_material = (SELECT codarticulo FROM articulos WHERE codigoucc = ?) LIMIT 1", new String[] { articleForAdapter.getArticulo().getCodigoUcc() });

        int cantidad_actual = 0;

        if (cursor.moveToFirst()) {
            cantidad_actual = cursor.getInt(cursor.getColumnIndex("cantidad_material"));
        }

        cursor.close();

        // Searching the articulo with this code
        Cursor cursorArticle = appDbManager.realizarQuery("SELECT * FROM articulos WHERE codigoucc = ?", new String[] { articleForAdapter.getArticulo().getCodigoUcc() });

        // The stock update runs only when the code exists in articulos, the same table the
        // update's subquery resolves the article code from.
        if (cursorArticle.moveToFirst()) {

            // Getting the cuantity of item searched
            int cantidadMaterialesFinal = cantidad_actual - articleForAdapter.getQuantity();

            // POnemos en los materiales
            ContentValues materiales = new ContentValues();

            materiales.put("cantidad_material", cantidadMaterialesFinal);
            appDbManager.realizarUpdate("articuloscliente", materiales, "codigo_material = (SELECT codarticulo FROM articulos WHERE codigoucc = ?)", new String[] { cursorArticle.getString(cursorArticle.getColumnIndex("codigoucc")) });

        }

        cursorArticle.close();

    }

    /**
     * Option 0 removes an installed row and option 1 a retired one. The list is rebuilt by
     * loadMaterials at the end, so the display follows the database even when the removed object
     * had no equal entry in the list, as with the fresh objects built in removeWorkforce.
     */
    private void deleteMaterialFromAdapter(ArticleForAdapter articleForAdapter, int option) {

        // Removing the item to array
        articleForAdapterArrayList.remove(articleForAdapter);

        // Setting array to Adapter
        articlesAdapter.setArticlesForAdapters(articleForAdapterArrayList);

        // Register in database
        // 0 - Deleting a instalation material
        // Other - Deleting a return material
        // 0 and 2 also give the quantity back to the stock
        if (option == 0) {
            // Deletes the one installed row of the item (code and quantity in the order), so rows
            // of the same code under other workforces stay with their stock.
            appDbManager.ejecutarDelete("conpes_dato_material", "rowid = (SELECT rowid FROM conpes_dato_material WHERE material_coducc = ? AND num_orden = ? AND material_cant = ? LIMIT 1)", new String[] { articleForAdapter.getArticulo().getCodigoUcc(), order, String.valueOf(articleForAdapter.getQuantity()) });
        } else {
            // Same single-row rule as for installed rows: only one retired row with this code,
            // order and quantity goes, leaving identical duplicates in place.
            appDbManager.ejecutarDelete("conpes_dato_material_ret", "rowid = (SELECT rowid FROM conpes_dato_material_ret WHERE material_coducc = ? AND num_orden = ? AND material_cant = ? LIMIT 1)", new String[] { articleForAdapter.getArticulo().getCodigoUcc(), order, String.valueOf(articleForAdapter.getQuantity()) });
        }

        // If this material it's a serial meter, removinf the registers of the databases
        if (articleForAdapter.getArticulo().getSerie() == 1) {
            // For an item with a serial, all new-meter records of the whole order are deleted, not
            // only those of this item.
            appDbManager.ejecutarDelete("conpes_nuevoapa", "NUM_OS = ?", new String[] { order });
            appDbManager.ejecutarDelete("conpes_conapanu", "NUM_OS = ?", new String[] { order });
            appDbManager.ejecutarDelete("conpes_principal_nuevo_medidor", "ca_orden = ?", new String[] { order });
        }

        // Restores stock by adding the quantity back; for stock 7 and quantity 3 the new value is
        // 10. Retired rows take option 1 and skip this, matching onRemove, which never lowered
        // stock.
        if (option == 0 || option == 2) {

            // Getting the cuantity of materiales
            Cursor cursor = appDbManager.realizarQuery("SELECT cantidad_material FROM articuloscliente WHERE codigo_material = (SELECT codarticulo FROM articulos WHERE codigoucc = ?) LIMIT 1", new String[] { articleForAdapter.getArticulo().getCodigoUcc() });

            int cantidad_actual = 0;

            if (cursor.moveToFirst()) {
                cantidad_actual = cursor.getInt(cursor.getColumnIndex("cantidad_material"));
            }

            // Adding the cuantity of materiales returned
            int cantidadMaterialesFinal = cantidad_actual + articleForAdapter.getQuantity();

            // Setting the list of materiales
            ContentValues materiales = new ContentValues();

            materiales.put("cantidad_material", cantidadMaterialesFinal);
            appDbManager.realizarUpdate("articuloscliente", materiales, "codigo_material = (SELECT codarticulo FROM articulos WHERE codigoucc = ?)", new String[] { articleForAdapter.getArticulo().getCodigoUcc() });

            cursor.close();

        }

        // Loading the materiales stored
        loadMaterials();
    }
    /**
     * The add buttons, disabled when a dialog opens, are enabled again here as well as in the
     * dialog callbacks, and the materials are reloaded from the database.
     */
    @Override
    protected void onResume() {
        super.onResume();

        buttonAddWorkforce.setEnabled(true);
        buttonAddMaterial.setEnabled(true);

        loadMaterials();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_workforces:
                // Disabled so a second tap cannot open another dialog; onFinish or onResume
                // enables it again.
                buttonAddWorkforce.setEnabled(false);

                FindWorkforceDialog dialogAdd = FindWorkforceDialog.getInstance(order);
                dialogAdd.show(getSupportFragmentManager(), "DIALOG_FIND_WORKFORCE");

                break;
            case R.id.button_add_material:
                buttonAddMaterial.setEnabled(false);

                // The order is passed in two argument positions, together with an empty list of
                // workforce ids.
                InstallMaterialDialog addMaterialDialog = InstallMaterialDialog.getInstance(this,
                    InstallMaterialDialog.Types.CONPES_WITHOUT_RELATION, order, order, new ArrayList<Integer>());

                addMaterialDialog.show(getSupportFragmentManager(), "INSTALL_MATERIAL_DIALOG");
                break;
            case R.id.button_remove_material:
                // The dialog offers the materials of the workforces on screen
                ArrayList<Integer> workforcesIds = new ArrayList<>();
                // Only the ids of workforces currently on screen are passed, so the dialog's
                // choice is limited to those workforces.
                for (ConpesManoObra manoObra : workforcesArrayList) {
                    workforcesIds.add(manoObra.getId());
                }

                RemoveMaterialDialog removeMaterialDialog = RemoveMaterialDialog.getInstance(this,
                    InstallMaterialDialog.Types.CONPES, order, workforcesIds);

                removeMaterialDialog.show(getSupportFragmentManager(), "REMOVE_MATERIAL_DIALOG");
                break;
            case R.id.button_continue:
                Intent intent = new Intent(BeforeStep7Activity.this, Paso7Activity.class);
                intent.putExtra("anomalia", anomaly);
                startActivity(intent);
                // Finishing means going back from step 7 does not return to this screen.
                finish();
                break;
        }
    }

    /**
     * The item's state chooses the table: "Instalado" deletes from the installed rows and returns
     * stock, while any other state deletes from the retired rows without touching stock.
     */
    @Override
    public void onLongClick(ArticleForAdapter articleForAdapter, int position) {
        new AlertDialog.Builder(BeforeStep7Activity.this)
                .setMessage("¿Desea eliminar el material instalado?")
                .setNegativeButton("cancelar", null)
                .setPositiveButton("Si, eliminar", ((dialog, which) -> {
                    if (articleForAdapter.getState().equals("Instalado")) {
                        deleteMaterialFromAdapter(articleForAdapter, 0);
                    } else {
                        deleteMaterialFromAdapter(articleForAdapter, 1);
                    }
                }))
                .create().show();
    }

    @Override
    public void onFinish(String nameOfWorkforce, int cantidad) {
        buttonAddWorkforce.setEnabled(true);

        // Only the name is used; the count serves as a gate, so a null name or a negative count
        // adds nothing.
        if (nameOfWorkforce != null && cantidad > -1) {
            addWorkforce(nameOfWorkforce);
        }
    }

    @Override
    public void onAdd(String description, String codeUcc, int quantity) {
        buttonAddMaterial.setEnabled(true);

        // A cancelled or incomplete result, such as a zero quantity, stores nothing and just
        // reloads the list.
        if (description != null && codeUcc != null && quantity > 0) {
            ArticleForAdapter articleForAdapter = new ArticleForAdapter();

            articleForAdapter.setArticulo(appDbManager.articulos().getByCodeUcc(codeUcc));
            articleForAdapter.setState("Instalado");
            articleForAdapter.setQuantity(quantity);

            addMaterialToAdapter(articleForAdapter);
        } else {
            loadMaterials();
        }
    }

    /**
     * Called by RemoveMaterialDialog with the retired item's code and quantity; the row carries an
     * empty workforce id, like installed rows added from this screen.
     */
    @Override
    public void onRemove(String article, String code, int quantity) {
        // Register the retired material in database, stored as the installed ones. The stock is not touched
        ContentValues values = new ContentValues();

        values.put("material_coducc", code);
        values.put("material_cant", quantity);
        values.put("mano_obra_id", "");
        values.put("num_orden", order);

        appDbManager.realizarInsert("conpes_dato_material_ret", values);

        // Loading the materials, where it shows as "Retirado"
        loadMaterials();
    }
}
