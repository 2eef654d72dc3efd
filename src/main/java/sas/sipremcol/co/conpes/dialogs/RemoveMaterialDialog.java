/*
 * Picks a material to record as removed from a work order. getInstance stores the type, order
 * number and workforce ids in the arguments, and onViewCreated reads them back. instanceObjects
 * fills a category spinner. Choosing a category loads its materials into the list through
 * queryMaterials and updateRecyclerView. A tap on a material runs materialSelected, which rejects
 * a material already recorded for this order, asks for a quantity, and passes it to
 * alertDialogProcess for the range check and the report.
 */
package sas.sipremcol.co.conpes.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.adapters.TextWithDescAdapter;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.models.android.Articulos;
import sas.sipremcol.co.conpes.models.android.Familias;

/**
 * Lets the user pick a material to record as removed from an order. Closing or a valid pick
 * reports back to the hosting activity. The duplicate check and the material list both depend on
 * type: NORMAL uses the open-order tables, CONPES uses the workforce-filtered conpes tables, and
 * any other value leaves the category list empty.
 */
public class RemoveMaterialDialog extends DialogFragment {

    private AppDbManager appDbManager;
    private Context context;
    private TextWithDescAdapter adapter;
    /**
     * quantity is reset to -1 each time the view is built and later holds the last value parsed
     * from the quantity prompt.
     */
    private int type, quantity;
    private String order;
    /**
     * Used only by the CONPES queries, for both the category list and the material list.
     */
    private ArrayList<Integer> workforcesIds;

    /**
     * The hosting activity must implement this, because alertDialogProcess casts getActivity() to
     * it and would throw ClassCastException otherwise.
     */
    public interface DialogListener{
        void onRemove(String article, String code, int quantity);
    }//DialogListener

    /**
     * Keeps the caller's context only until onCreate replaces it with requireContext().
     */
    private RemoveMaterialDialog(Context context){//Constructor
        this.context = context;
    }//Constructor

    // The framework recreates the dialog (rotation, restore) with this one; onCreate takes the context
    public RemoveMaterialDialog(){
    }//Constructor

    /**
     * The values go into the arguments Bundle rather than fields, so a recreated instance built
     * with the public constructor still finds them in onViewCreated.
     */
    public static RemoveMaterialDialog getInstance(Context context, int type, String order,
                                                   ArrayList<Integer> workforcesIds){
        RemoveMaterialDialog removeMaterialDialog = new RemoveMaterialDialog(context);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("order", order);
        bundle.putIntegerArrayList("workforces_ids", workforcesIds);
        removeMaterialDialog.setArguments(bundle);

        return removeMaterialDialog;
    }//getInstance

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reuses the install layout, so instanceObjects depends on its toolbar, spinner_category
        // and recyclerview ids.
        return inflater.inflate(R.layout.dialog_install_material, container, false);
    }//onCreateView

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appDbManager = new AppDbManager(getActivity());
        // Throws NullPointerException if the dialog was created without arguments, meaning not
        // through getInstance.
        type = Objects.requireNonNull(getArguments()).getInt("type");
        quantity = -1;
        order = getArguments().getString("order");
        workforcesIds = new ArrayList<>();
        // Replaces the empty list from the line above with the stored list, which is null if no
        // list was stored.
        workforcesIds = getArguments().getIntegerArrayList("workforces_ids");

        instanceObjects(view);
    }//onViewCreated

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so the adapter, toasts and alert builders always get a
        // context, even after recreation.
        context = requireContext();
    }//onCreate

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() != null) {
            Objects.requireNonNull(getDialog().getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // With cancel disabled, back presses and outside touches do nothing; the toolbar close
            // and a valid quantity are the only ways out.
            getDialog().setCancelable(false);
        }
    }//onStart

    //FUNCIONES GENERALES*****************************************************************************
    private void instanceObjects(View view){
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        Spinner spinnerCategory = view.findViewById(R.id.spinner_category);
        RecyclerView recyclerViewMaterial = view.findViewById(R.id.recyclerview);

        toolbar.setTitle("Seleccione un Material");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp));
        // Closing reports through the install listener type, calling onAdd(null, null, -1) on the
        // host, so the host must implement InstallMaterialDialog.DialogListener as well.
        toolbar.setNavigationOnClickListener(v -> {
                ((InstallMaterialDialog.DialogListener) Objects.requireNonNull(getActivity())).
                        onAdd(null, null, -1);
                dismiss();
            }
        );//setNavigationOnClickListener

        ArrayList<Familias> allFamilies = new ArrayList<>();
        ArrayList<String> familyNames = new ArrayList<>();
        // Only types NORMAL and CONPES load families. Any other type shows just the placeholder entry.
        if (type == InstallMaterialDialog.Types.NORMAL){
            allFamilies = appDbManager.familias().getAll();
        }else if (type == InstallMaterialDialog.Types.CONPES){
            allFamilies = appDbManager.familias().getByConpesWorkforces(workforcesIds);
        }

        // The placeholder sits at spinner position 0, so spinner positions run one ahead of the
        // indices in allFamilies.
        familyNames.add("Seleccionar Categoría");
        for(Familias familia: allFamilies){
            familyNames.add(familia.getNombre());
        }//for

        ArrayAdapter<String> familiasAdapter =
                new ArrayAdapter<>(Objects.requireNonNull(getActivity()),
                        android.R.layout.simple_spinner_item, familyNames);
        familiasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(familiasAdapter);
        // The anonymous listener needs an effectively final reference, and allFamilies may be
        // reassigned above.
        ArrayList<Familias> finalFamilies = allFamilies;
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and loads nothing; for example, position 3 maps to
                // finalFamilies.get(2).
                if (position >0){
                    Familias selectFamily = finalFamilies.get(position - 1);
                    ArrayList<Articulos> allMaterials = queryMaterials(selectFamily);
                    updateRecyclerView(allMaterials);
                }//if families selected
            }//onItemSelected

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }//onNothingSelected
        });//setOnItemSelectedListener spinner

        // Starts empty; updateRecyclerView fills it, and a tap calls materialSelected with the
        // row's title and description.
        adapter = new TextWithDescAdapter(new ArrayList<>(),
                new ArrayList<>(), this::materialSelected, context);
        recyclerViewMaterial.setAdapter(adapter);
        recyclerViewMaterial.setLayoutManager(new LinearLayoutManager(context));
        recyclerViewMaterial.addItemDecoration(new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL));
    }//instanceObjects

    private ArrayList<Articulos> queryMaterials(Familias familia){
        ArrayList<Articulos> allMaterials = new ArrayList<>();
        // For NORMAL, the order's ID_CONPES column picks the catalogue flag. A value of "1" or "2"
        // is passed on as 1 or 2. Any other value, or no matching order row, returns an empty
        // list.
        if (type == InstallMaterialDialog.Types.NORMAL){
            Cursor ordenCursor = appDbManager.realizarQuery("SELECT * FROM open_ordenes " +
                    "WHERE NUM_OS = ? LIMIT 1", new String[]{order});
            if(ordenCursor.moveToFirst()){
                if (ordenCursor.getString(ordenCursor.getColumnIndex("ID_CONPES"))
                        .equals("1")){
                    allMaterials = appDbManager.articulos().getAllByFamilyOS(
                            familia.getCodFamilia(), 1);
                }else if (ordenCursor.getString(ordenCursor.getColumnIndex("ID_CONPES"))
                        .equals("2")){
                    allMaterials = appDbManager.articulos().getAllByFamilyOS(
                            familia.getCodFamilia(), 2);
                }//if
            }//if
            // Closed after both reads of ID_CONPES, whether or not a row was found.
            ordenCursor.close();
        }else if (type == InstallMaterialDialog.Types.CONPES){
            allMaterials = appDbManager
                    .articulos().getAllByFamilyAndWorkforce(familia.getCodFamilia(), workforcesIds);
        }//if
        // Any type other than NORMAL or CONPES returns the empty list created above.
        return allMaterials;
    }//queryMaterials

    private void updateRecyclerView(ArrayList<Articulos> allMaterials){
        ArrayList<String> nameMaterial = new ArrayList<>();
        ArrayList<String> codes = new ArrayList<>();
        // The two lists are parallel, so row i shows material i's description over its UCC code,
        // and that code becomes materialSelected's code argument.
        for (Articulos material: allMaterials){
            nameMaterial.add(material.getDescripcion());
            codes.add(material.getCodigoUcc());
        }//for
        adapter.setTitles(nameMaterial);
        adapter.setDescriptions(codes);
    }//updateRecyclerView

    private void alertDialogProcess(String nameMaterial, String code, int quantity){
        // For example, 1500 and 0 only show a toast and leave the dialog open for another pick,
        // while 5 is reported to the host and closes the dialog.
        if (quantity > 1000){
            Toast.makeText(context, "No puede ingresar más de 1000 unidades."
                    , Toast.LENGTH_LONG).show();
        }else if (quantity == 0){
            Toast.makeText(context, "Debe ingresar una cantidad mínima de 1"
                    , Toast.LENGTH_LONG).show();
        }else {
            ((DialogListener) Objects.requireNonNull(getActivity())).
                    onRemove(nameMaterial, code, quantity);
            dismiss();
        }//if
    }//alertDialogProcess

    //FUNCIONES DE LOS BOTONES************************************************************************
    private void materialSelected(String nameMaterial, String code){
        Cursor removedCursor = null;
        // For types other than NORMAL and CONPES no query runs, and removedCursor stays null for
        // the requireNonNull check below.
        if (type == InstallMaterialDialog.Types.NORMAL){
            removedCursor = appDbManager.realizarQuery(
                    "SELECT * FROM dato_material_ret WHERE dm_codigo = ? AND dm_orden = ?",
                    new String[]{code, order});
        }else if (type == InstallMaterialDialog.Types.CONPES){
            removedCursor = appDbManager.realizarQuery("SELECT * FROM conpes_dato_material_ret " +
                    "WHERE material_coducc = ? AND num_orden = ?", new String[]{code, order});
        }//if
        // A row with the same code and order means the material is already recorded as removed, so
        // the quantity prompt is skipped.
        if (!Objects.requireNonNull(removedCursor).moveToFirst()){     //no elijio el mismo articulo
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View viewAlert = LayoutInflater.from(context).inflate(
                    R.layout.alertdialog_quantity, null);
            builder.setTitle("Ingrese la Cantidad").setView(viewAlert).
                    setPositiveButton("Agregar", (dialog, which) -> {
                        EditText mEditText = viewAlert.findViewById(R.id.edittext_quantity);
                        // An empty field shows a toast, and the prompt closes without saving
                        // anything.
                        if (mEditText != null && mEditText.getText().toString().isEmpty()) {
                            Toast.makeText(context, "Debe ingresar una cantidad válida"
                                    , Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                // Text that is not an int, such as "abc" or a number beyond the
                                // int range, throws NumberFormatException and is caught below.
                                quantity = Integer.parseInt(Objects.requireNonNull(mEditText).getText().toString());
                                alertDialogProcess(nameMaterial, code, quantity);
                            }catch (Exception ex){
                                ex.printStackTrace();
                                Toast.makeText(context, "Debe ingresar una cantidad válida"
                                        , Toast.LENGTH_LONG).show();
                            }
                        }//if
                    }).setNegativeButton("cancelar", null);
            builder.create().show();
        } else{
            Toast.makeText(context, "No puede elegir dos veces el mismo artículo",
                    Toast.LENGTH_LONG).show();
        }//if
        // The prompt's button handler never reads the cursor, so closing it right after showing
        // the prompt is fine.
        removedCursor.close();
    }//materialSelected

}//RemoveMaterialDialog
