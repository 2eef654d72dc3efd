/*
 * Presents a non-cancelable dialog where the user picks a material for a work order and enters a
 * quantity, then either reports the choice to the host activity or opens the serial-entry screen.
 * The factories store type, order, act and optional workforce ids as arguments; onViewCreated
 * reads them and builds a category spinner whose families depend on type, and choosing a family
 * fills the list through queryMaterials. Tapping a list row runs materialSelected, which blocks a
 * repeated material and a second family-1 item, then asks for a number. The positive button passes
 * that number to alertDialogProcess, which checks the range, the logged-in user's client row and
 * both validateQuantity steps before acting. Every lookup goes through AppDbManager queries, and
 * the host activity must implement DialogListener because the close button and the plain add path
 * cast getActivity() to it.
 */
package sas.sipremcol.co.conpes.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.activities.AgregarSerieMovilActivity;
import sas.sipremcol.co.conpes.adapters.TextWithDescAdapter;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.models.android.Articulos;
import sas.sipremcol.co.conpes.models.android.Familias;

import timber.log.Timber;

public class InstallMaterialDialog extends DialogFragment {
    private TextWithDescAdapter adapter;
    private AppDbManager appDbManager;
    /**
     * Stays null when the first factory is used, because getIntegerArrayList returns null for a
     * missing key; only the CONPES paths read it.
     */
    private ArrayList<Integer> workforcesIds;
    /**
     * Holds the last quantity parsed from the entry dialog; onViewCreated starts it at 1.
     */
    private int quantity;
    private Context context;
    /**
     * One of the Types constants; it selects the family list, the article query, the second-step
     * quantity rule and the table used for the repeat check.
     */
    private int type;
    /**
     * order is matched against the NUM_OS and other order columns in queries, while act is only
     * forwarded as the acta extra.
     */
    private String order, act;

    /**
     * Used only by the factories; the context stored here is replaced in onCreate.
     */
    private InstallMaterialDialog(Context context) {
        this.context = context;
    }

    // The framework recreates the dialog (rotation, restore) with this one; onCreate takes the context
    public InstallMaterialDialog() {
    }

    /**
     * Leaves workforces_ids unset, so this form suits types that do not filter by workforce.
     */
    public static InstallMaterialDialog getInstance(Context context, int type, String order, String act) {
        InstallMaterialDialog dialog = new InstallMaterialDialog(context);
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("order", order);
        args.putString("act", act);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Adds the workforce ids that the CONPES type uses to filter both families and articles.
     */
    public static InstallMaterialDialog getInstance(Context context, int type, String order, String act, ArrayList<Integer> workforcesIds) {
        InstallMaterialDialog dialog = new InstallMaterialDialog(context);
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("order", order);
        args.putString("act", act);
        args.putIntegerArrayList("workforces_ids", workforcesIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_install_material, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appDbManager = new AppDbManager(getActivity());
        quantity = 1;
        // These defaults apply when the dialog has no arguments; with arguments every one of them
        // is overwritten, including workforcesIds.
        type = Types.INVALID;
        order = "-1";
        act = "-1";
        workforcesIds = new ArrayList<>();
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            order = getArguments().getString("order");
            act = getArguments().getString("act");
            workforcesIds = getArguments().getIntegerArrayList("workforces_ids");
        }
        instanceObjects(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the context from the attached host, so an instance the framework recreated, which
        // never ran the private constructor, still has one for toasts, dialogs and the adapter.
        context = requireContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the window to full width and turns off cancel, so a back press or an outside
        // tap does not close it; only the toolbar close or a finished add dismisses it.
        if (getDialog() != null) {
            Objects.requireNonNull(getDialog().getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().setCancelable(false);
        }
    }

    private void instanceObjects(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Spinner category = view.findViewById(R.id.spinner_category);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        toolbar.setTitle("Seleccione un Material");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp));
        // Closing sends onAdd(null, null, -1) so the host can tell a cancel from a real selection
        // before the dialog goes away.
        toolbar.setNavigationOnClickListener(view1 -> {
            ((DialogListener)Objects.requireNonNull(getActivity())).onAdd(null, null, -1);
            dismiss();
        });
        ArrayList<Familias> familias = new ArrayList<>();
        ArrayList<String> familysName = new ArrayList<>(); //Aqui estan los nombres de las familias para el spinner
        // INPUT and INVALID have no branch, which leaves the family list empty and the spinner
        // holding only its placeholder.
        switch (type) {
            case Types.NORMAL:
            case Types.NORMAL_ONLY_ECA:
                familias = appDbManager.familias().getOnlyECA();
                break;
            case Types.CONPES:
                familias.addAll(appDbManager.familias().getByConpesWorkforces(workforcesIds));
                break;
            case Types.CONPES_WITHOUT_RELATION:
                familias = appDbManager.familias().getAll();
                break;
        }
        // The placeholder takes index 0, so spinner position p maps to familias index p - 1.
        familysName.add("Seleccionar Categoría");
        for (int i = 0; i < familias.size(); i++)
            familysName.add(familias.get(i).getNombre());
        ArrayAdapter<String> familyAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, familysName);
        familyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(familyAdapter);
        // An effectively final copy is needed because familias is reassigned above and the
        // anonymous listener captures it.
        ArrayList<Familias> finalFamilias = familias;
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and leaves the current list unchanged; position 3,
                // for example, loads the articles of familias.get(2). Titles and UCC codes are
                // built in parallel, so adapter row i pairs a description with its code, and
                // materialSelected later receives both.
                if (position > 0) {
                    ArrayList<Articulos> articulos = queryMaterials(finalFamilias.get(position - 1));
                    ArrayList<String> titles = new ArrayList<>();
                    ArrayList<String> uccCodes = new ArrayList<>();
                    for (Articulos art : articulos) {
                        titles.add(art.getDescripcion());
                        uccCodes.add(art.getCodigoUcc());
                    }
                    adapter.setTitles(titles);
                    adapter.setDescriptions(uccCodes);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner listener above reads this field, and each row tap passes its title and UCC
        // code to materialSelected.
        adapter = new TextWithDescAdapter(new ArrayList<>(), new ArrayList<>(), (title, description) -> materialSelected(title, description), context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Returns the empty starting list when no branch matches or the order lookup finds no row.
     */
    private ArrayList<Articulos> queryMaterials(Familias familias) {
        ArrayList<Articulos> articulos = new ArrayList<>();

        switch (type) {
            case Types.NORMAL:
            case Types.NORMAL_ONLY_ECA:
                Cursor cursor = appDbManager.realizarQuery("SELECT * FROM open_ordenes WHERE NUM_OS = ? LIMIT 1", new String[]{order});
                // The order's ID_CONPES decides the list: "1" loads the family's ECA articles with
                // flag 1, while "2" or any other value leaves it empty.
                if (cursor.moveToFirst()) {
                    if (cursor.getString(cursor.getColumnIndex("ID_CONPES")).equals("1")) {
                        articulos = appDbManager.articulos().getAllByFamilyECA(familias.getCodFamilia(), 1);
                    } else if (cursor.getString(cursor.getColumnIndex("ID_CONPES")).equals("2")) {
                        articulos = new ArrayList<>();
                    }
                }
                cursor.close();
                break;
            case Types.CONPES:
                articulos = appDbManager.articulos().getAllByFamilyAndWorkforce(familias.getCodFamilia(), workforcesIds);
                break;
            case Types.CONPES_WITHOUT_RELATION:
                articulos = appDbManager.articulos().getAllByFamilyConpes(familias.getCodFamilia());
                break;
        }

        return articulos;
    }

    /**
     * Rejects amounts over 1000, and exactly 0, before running any query.
     */
    private void alertDialogProcess(String title, final String description, int amount) {
        if (amount > 1000) {
            Toast.makeText(context, "No puede ingresar más de 1000 unidades.", Toast.LENGTH_LONG).show();
            return;
        }

        if (amount == 0) {
            Toast.makeText(context, "Debe ingresar una cantidad mínima de 1", Toast.LENGTH_LONG).show();
            return;
        }

        // Maps the logged-in user to a clientes row by nif to get its codcliente; when no row
        // matches, the method ends without any message.
        int nifTecnico = this.appDbManager.getDatosLogin().getUsuario();
        Timber.v("nif: %s", nifTecnico);
        Cursor cursor = this.appDbManager.realizarQuery("SELECT * FROM clientes WHERE nif = ? LIMIT 1",
                new String[]{String.valueOf(nifTecnico)});
        if (cursor.moveToFirst()) {
            String codTecnico = cursor.getString(cursor.getColumnIndex("codcliente"));
            Timber.v("codtecnico: %s", codTecnico);
            // The quantity rules run before the article lookup, and a failure shows one generic
            // message whichever step rejected it.
            if (validateQuantityFirstStep(description, amount)) {
                Cursor cursor1 = this.appDbManager.realizarQuery("SELECT * FROM articulos WHERE codigoucc = ? LIMIT 1", new String[]{description});
                if (cursor1.moveToFirst()) {
                    int codarticulo = cursor1.getInt(cursor1.getColumnIndex("codarticulo"));
                    int codfamilia = cursor1.getInt(cursor1.getColumnIndex("codfamilia"));
                    int codubicacion = cursor1.getInt(cursor1.getColumnIndex("codubicacion"));
                    String coducc = cursor1.getString(cursor1.getColumnIndex("codigoucc"));
                    int serie = cursor1.getInt(cursor1.getColumnIndex("serie"));

                    // Items with serie == 1 need serial entry, so only an amount of 1 goes to
                    // AgregarSerieMovilActivity, carrying order, act, type and the order's
                    // ID_CONPES (-1 when the order row is missing), and other amounts are refused.
                    // Items without serie 1 return to the host through onAdd, using the UCC code
                    // read from the database.
                    if (serie == 1) {
                        Cursor cursor2 = this.appDbManager.realizarQuery("SELECT * FROM open_ordenes WHERE NUM_OS = ?", new String[]{order});
                        int type_conpes = -1;
                        if (cursor2.moveToFirst()) {
                            type_conpes = cursor2.getInt(cursor2.getColumnIndex("ID_CONPES"));
                        }
                        cursor2.close();

                        if (amount == 1) {
                            Intent intent = new Intent(context, AgregarSerieMovilActivity.class);
                            intent.putExtra("cantidad", amount);
                            intent.putExtra("codtecnico", String.valueOf(codTecnico));
                            intent.putExtra("codarticulo", String.valueOf(codarticulo));
                            intent.putExtra("codfamilia", codfamilia);
                            intent.putExtra("cod_av", "");
                            intent.putExtra("coducc", coducc);
                            intent.putExtra("cobro", 2);
                            intent.putExtra("acta", act);
                            intent.putExtra("numlote", "");
                            intent.putExtra("nisrad", "");
                            intent.putExtra("orden", order);
                            intent.putExtra("type", type);
                            intent.putExtra("type_conpes", type_conpes);
                            intent.putExtra("codubicacion", codubicacion);
                            startActivity(intent);
                            dismiss();
                        } else
                            Toast.makeText(context, "No se pueden ingresar más de dos medidores", Toast.LENGTH_LONG).show();
                    } else {
                        ((DialogListener) Objects.requireNonNull(getActivity())).onAdd(title, coducc, amount);
                        dismiss();
                    }
                }
                cursor1.close();
            } else {
                Toast.makeText(context, "La cantidad ingresada es mayor a la asignada o la permitida", Toast.LENGTH_LONG).show();
            }
        }
        cursor.close();

    }

    /**
     * Compares quantity with the article's aviso_minimo. Above that value, family code 7 gets a
     * warning and goes on to the second step, while any other family fails; at or below it, the
     * second step decides. Example: aviso_minimo 5 and quantity 8 fails for family 3 but continues
     * for family 7. With no matching article row the result stays true. The warning does not pause
     * this method, which returns without waiting for Ok.
     */
    private boolean validateQuantityFirstStep(String ucc, int quantity) {
        // The AtomicBoolean only serves as a mutable holder; this method does all its work in one
        // call.
        AtomicBoolean isValid = new AtomicBoolean(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Cursor cursor1 = appDbManager.realizarQuery("SELECT * FROM articulos WHERE codigoucc = ? LIMIT 1",
                new String[]{ucc});
        if (cursor1.moveToFirst()) {
            if (quantity > cursor1.getInt(cursor1.getColumnIndex("aviso_minimo"))) {
                if (cursor1.getInt(cursor1.getColumnIndex("codfamilia")) == 7) {
                    builder.setMessage("El límite promedio es de " + cursor1.getInt(cursor1.getColumnIndex("aviso_minimo")) + ". está ingresando una cantidad superior a esta.")
                            .setPositiveButton("Ok", null)
                            .create().show();
                    isValid.set(validateQuantitySecondStep(ucc, quantity));
                } else {
                    isValid.set(false);
                }
            } else {
                isValid.set(validateQuantitySecondStep(ucc, quantity));
            }
        }

        cursor1.close();
        return isValid.get();
    }

    /**
     * Checks stock by type. NORMAL needs an articuloscliente row for the article whose
     * cantidad_material is at least quantity. The CONPES types need a conpes_accmat row for the
     * UCC while that same stock condition holds, and quantity must not exceed its cant_limit.
     * Example: stock 10, cant_limit 4 and quantity 5 finds the row but fails on the limit.
     * NORMAL_ONLY_ECA, the other types, and a CONPES UCC with no articulos row all pass.
     */
    private boolean validateQuantitySecondStep(String ucc, int quantity) {
        Cursor cursor;
        switch (type) {
            case Types.NORMAL:
                cursor = this.appDbManager.realizarQuery("SELECT * FROM articuloscliente WHERE codigo_material = (SELECT codarticulo FROM articulos " +
                                "WHERE codigoucc = ?) AND cantidad_material >= ? LIMIT 1",
                        new String[]{ucc, String.valueOf(quantity)});
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return false;
                }
                cursor.close();
                break;
            case Types.CONPES:
            case Types.CONPES_WITHOUT_RELATION:
                cursor = this.appDbManager.realizarQuery("SELECT * FROM articulos WHERE codigoucc = ?", new String[]{ucc});
                if (cursor.moveToFirst()) {
                    Cursor cursorLimit = this.appDbManager.realizarQuery("SELECT * FROM conpes_accmat WHERE material_coducc = ? AND (SELECT cantidad_material FROM articuloscliente " +
                                    "WHERE codigo_material = ?) >= ? LIMIT 1",
                            new String[]{ucc, cursor.getString(cursor.getColumnIndex("codarticulo")), String.valueOf(quantity)});
                    if (!cursorLimit.moveToFirst() || quantity > cursorLimit.getInt(cursorLimit.getColumnIndex("cant_limit"))) {
                        cursorLimit.close();
                        cursor.close();
                        return false;
                    }
                    cursorLimit.close();
                }
                cursor.close();
                break;
        }

        return true;
    }

    /**
     * Runs on a list tap with the row's title and UCC code. It only opens the quantity dialog; the
     * remaining checks run after the user confirms.
     */
    private void materialSelected(String title, String description) {
        boolean hasMeter = false;
        //Verificación que no se ingrese dos veces el mismo material en la orden.
        //noinspection ConstantConditions
        Cursor cursor = type == Types.CONPES || type == Types.CONPES_WITHOUT_RELATION ?
                appDbManager.realizarQuery("SELECT * FROM conpes_dato_material WHERE material_coducc = ? AND num_orden = ?", new String[]{description, order}) :
                (type == Types.NORMAL || type == Types.NORMAL_ONLY_ECA ? appDbManager.realizarQuery("SELECT * FROM dato_material WHERE dm_codigo = ? AND dm_orden = ?", new String[]{description, order}) :
                        null);
        // Any existing row for this UCC and order counts as already installed, looked up in the
        // CONPES or the normal material table depending on type.
        boolean isInstalled = Objects.requireNonNull(cursor).moveToFirst(); //Existe el material?
        cursor.close();

        if (isInstalled) {
            Toast.makeText(context, "No se pueden ingresar dos veces el mismo material.", Toast.LENGTH_LONG).show();
        } else {
            Cursor articuloCursor = this.appDbManager.realizarQuery("SELECT * FROM articulos WHERE codigoucc = ?", new String[]{description});
            if (articuloCursor.moveToFirst()) {
                // Family code 1 gets an extra check: the query returns rows only when the order
                // appears in all three related tables and already has a material row, and any such
                // row blocks the add.
                int codigo_familia = articuloCursor.getInt(articuloCursor.getColumnIndex("codfamilia"));

                //Validación para no ingresar más de un medidor.
                if (codigo_familia == 1) {
                    //noinspection ConstantConditions
                    Cursor cursor3 = type == Types.CONPES || type == Types.CONPES_WITHOUT_RELATION ?
                            appDbManager.realizarQuery("SELECT * FROM conpes_dato_material WHERE num_orden in (SELECT NUM_OS FROM conpes_conapanu WHERE NUM_OS = ?) " +
                                            "AND num_orden in (SELECT NUM_OS FROM conpes_nuevoapa WHERE NUM_OS = ?) " +
                                            "AND num_orden in (SELECT ca_orden FROM conpes_principal_nuevo_medidor WHERE ca_orden = ?)",
                                    new String[]{order, order, order}) :
                            (type == Types.NORMAL || type == Types.NORMAL_ONLY_ECA ? appDbManager.realizarQuery("SELECT * FROM dato_material WHERE dm_orden in (SELECT NUM_OS FROM openr_conapanu WHERE NUM_OS = ?) " +
                                            "AND dm_orden in (SELECT NUM_OS FROM openr_nuevoapa WHERE NUM_OS = ?) " +
                                            "AND dm_orden in (SELECT ca_orden FROM principal_nuevo_medidor WHERE ca_orden = ?)",
                                    new String[]{order, order, order}) : null);

                    //Si ya existe ingreso un medidor.
                    hasMeter = Objects.requireNonNull(cursor3).moveToFirst();
                    cursor3.close();
                    if (hasMeter) {
                        Toast.makeText(context, "No puede ingresar más de un medidor", Toast.LENGTH_LONG).show();
                    }
                }
                if (!hasMeter) {
                    // Inflated with a null root because AlertDialog supplies the parent through
                    // setView.
                    @SuppressLint("InflateParams") View dialogAQuantity = LayoutInflater.from(context).inflate(R.layout.alertdialog_quantity, null);
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle("Ingrese la Cantidad")
                            .setView(dialogAQuantity)
                            .setPositiveButton("Agregar", (dialog1, which) -> {
                                EditText quantityInput = dialogAQuantity.findViewById(R.id.edittext_quantity);
                                // Empty input shows the toast without parsing; text that is not a
                                // number, or that does not fit in an int, makes parseInt throw,
                                // and the catch shows the same message. The parsed value is stored
                                // in quantity before validation.
                                if (quantityInput == null || !quantityInput.getText().toString().isEmpty()){
                                    try {
                                        this.quantity = Integer.parseInt(Objects.requireNonNull(quantityInput).getText().toString());
                                        alertDialogProcess(title, description, this.quantity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "Debe ingresar una cantidad válida", Toast.LENGTH_LONG).show();
                                    }
                                }else{
                                    Toast.makeText(context, "Debe ingresar una cantidad válida", Toast.LENGTH_LONG).show();
                                }
                            }).setNegativeButton("cancelar", null).create();
                    dialog.show();
                }
            } else {
                Toast.makeText(context, "Hubo un inconveniente al instalar el material.", Toast.LENGTH_LONG).show();
            }
            articuloCursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Implemented by the host activity; a null title and code with amount -1 mean the dialog
     * closed without a choice.
     */
    public interface DialogListener {
        void onAdd(String title, String description, int amount);
    }

    /**
     * Values arrive through the type argument; the switches in this class branch only on the first
     * four.
     */
    public interface Types {
        int NORMAL = 0;
        int NORMAL_ONLY_ECA = 1;
        int CONPES = 2;
        int CONPES_WITHOUT_RELATION = 3;
        int INPUT = 4;
        int INVALID = -1;
    }

    public interface Actions {
        int ADD = 0;
        int REMOVE = 1;
        int ADD_REMOVE = 2;
    }
}
