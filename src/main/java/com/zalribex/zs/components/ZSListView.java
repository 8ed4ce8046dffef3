package com.zalribex.zs.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zalribex.guia900.R;

import java.util.List;

/**
 * Abstract list that loads items a page at a time through loadNextPageList and can add a
 * pull-to-refresh gesture. Subclasses supply the data list, the row layouts, the wrapper layout
 * and the callbacks.
 */
public abstract class ZSListView extends ListView {

    // Control de la carga de elementos
    private boolean loadingRemoteItems = false; // Se esta realizando una carga de elementos
    /**
     * Once true, neither the last-row trigger nor checkLoad asks for more pages. It is cleared
     * again by reset or by a pull refresh with autoRefreshListOnPullRefresh.
     */
    private boolean endLoadingItems = false; // Se a cargado correctamente la lista
    /**
     * Read only when a CustomAdapter is built. If it is true, the adapter constructor runs
     * checkLoad.
     */
    private boolean autoLoadItems = false; // Define si la carga se realiza automaticamente

    // Control de la actualizacion de elementos
    private boolean pullToRefresh = false;
    /**
     * When true, a completed pull clears the data, the page counter and both load flags, and asks
     * for page 0 before onRefresh runs.
     */
    private boolean autoRefreshListOnPullRefresh = false;

    // Informacion de la carga dinamica
    private int currentPage = 0; // Pagina actual

    // Componentes del pullToRefresh
    private TextView textReload; // Texto que se muestra cuando se activa el Pull
    /**
     * Raw screen coordinates where the current gesture started. It is null between gestures.
     */
    private Point initPoint;
    private boolean dragging = false;
    /**
     * Current downward shift of the list in pixels. It is also used as the height of textReload.
     */
    private int lastOffset;

    protected CustomAdapter contentAdapter;

    /**
     * Constructor para programaticamente
     */
    public ZSListView(Context context) {
        this(context, null);
    }

    /**
     * Constructor para XML
     */
    public ZSListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Si existe el contenedor se añade el pull to refresh y la listview
        if (getRelativeLayoutWrapper() != null) {
            // In the constructor pullToRefresh is still false, so this only clears the touch
            // listener. The gesture is installed later by setPullToRefresh(true).
            initPullToRefresh();
            // The list adds itself to the wrapper, so the wrapper must not already contain it.
            getRelativeLayoutWrapper().addView(this);
        }

        // Layout por defecto
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // A transparent selector and cache colour hint keep rows from drawing a highlight or a
        // solid background while scrolling.
        setSelector(android.R.color.transparent);
        setCacheColorHint(Color.parseColor("#00000000"));

        setSelector(android.R.color.transparent);
        setDivider(null);
        setDividerHeight(0);
        setFadingEdgeLength(0);

        // Añadida de forma programatica
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes getData() directly, so positions must match the data list one
                // to one.
                Object item = getData().get(i);
                onSelectedItem(item, view, i, l);
            }
        });
    }

    /**
     * Evento que se llama cuando se termina de inflar la vista
     * Importante llamar al super.onFinishInflate cuando se sobreescribe
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Dibuja el contenido de la View desplazado mientras se arrastra el pull to refresh
     */
    @Override
    public void onDraw(Canvas canvas) {
        // While dragging, the content is shifted by lastOffset here. After release the shift comes
        // from the TranslateAnimation instead.
        if (dragging) {
            canvas.translate(0, lastOffset);
        }
        super.onDraw(canvas);
    }

    /**
     * Inicializacion del pull to refresh
     */
    private void initPullToRefresh() {
        if (!pullToRefresh) {
            this.setOnTouchListener(null);
        } else {
            if (getRelativeLayoutWrapper() == null) {
                // The label needs the wrapper as its parent, so enabling the feature without one
                // fails at once.
                throw new RuntimeException("No se puede añadir el pullToRefresh si no se incluye el RelativeLayoutWrapper");
            }

            // Creamos la vista para el texto del refresh
            textReload = new TextView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // RelativeLayout treats any non-zero rule value as true.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

            textReload.setLayoutParams(params);
            textReload.setText(R.string.pull_to_refresh);
            textReload.setTypeface(null, Typeface.BOLD_ITALIC);
            textReload.setGravity(Gravity.CENTER);

            // Index 0 draws the label beneath the list, so it shows only as the list moves down.
            getRelativeLayoutWrapper().addView(textReload, 0);

            // Control del pullToRefresh
            this.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Control del pull to refresh
                    int offset = 0;
                    // For a list 1000 px tall, maxOffset is 200 and limitOffset is 180. Releasing
                    // at 180 px or more triggers a refresh.
                    int maxOffset = (int) (getHeight() * 0.2f);
                    int limitOffset = (int) (maxOffset * 0.9);
                    // The gesture is handled only while the first visible row touches the top.
                    // Otherwise the drag state is cleared and the list scrolls normally.
                    if (isOnTop()) {
                        switch (event.getAction()) {

                            // Primer contacto con la pantalla
                            case MotionEvent.ACTION_DOWN:
                                // Raw coordinates are used so the offset is not affected by the
                                // list moving under the finger.
                                initPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE: {
                                if (dragging) {
                                    // Enviamos la orden de recarga
                                    if (lastOffset >= limitOffset) {
                                        Log.d("guia_902", "Llamamos al listener de recarga");

                                        // Clearing the data lets checkLoad pass its empty-list
                                        // test and request page 0 again. This all happens before
                                        // onRefresh is called.
                                        if (autoRefreshListOnPullRefresh) {
                                            if (getData() != null) {
                                                getData().clear();
                                            }

                                            setCurrentPage(0);
                                            setLoadingRemoteItems(false);
                                            setEndLoadingItems(false);

                                            checkLoad();
                                            // The adapter learns of the cleared and reloaded data
                                            // before the next layout.
                                            reloadContenidos();
                                        }

                                        onRefresh(ZSListView.this);
                                    }

                                    // Terminamos el drag
                                    dragging = false;
                                }
                                // dragging is cleared first so moveDraggedViewTo takes its
                                // animated branch. The list slides back to 0 over 300 ms, also
                                // after a move that was not a drag.
                                moveDraggedViewTo(0, 300);

                                initPoint = null;
                                lastOffset = 0;
                                textReload.setText(R.string.pull_to_refresh);

                                break;
                            }

                            // Estan arrastrando el dedo por la pantalla
                            case MotionEvent.ACTION_MOVE:

                                // If DOWN arrived while the list was not at the top, the first
                                // MOVE becomes the start point.
                                if (initPoint == null)
                                    initPoint = new Point((int) event.getRawX(), (int) event.getRawY());

                                // A drag starts when vertical travel exceeds twice the horizontal
                                // travel, for example 30 px down and 10 px sideways. After that it
                                // stays a drag until release, and the parent is told not to
                                // intercept.
                                if (dragging || Math.abs(initPoint.y - event.getRawY()) > Math.abs(initPoint.x - event.getRawX()) * 2) {
                                    dragging = true;
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                } else {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }
                                // The offset is capped at maxOffset but has no lower bound, so
                                // moving upward gives a negative value.
                                offset = (int) Math.min(event.getRawY() - initPoint.y, maxOffset);
                                // The label follows lastOffset from the previous MOVE, so it
                                // changes one event late.
                                if (lastOffset >= limitOffset) {
                                    textReload.setText(R.string.release_to_refresh);
                                } else {
                                    textReload.setText(R.string.pull_to_refresh);
                                }
                                moveDraggedViewTo(offset, 0);
                                break;
                        }
                    } else {
                        initPoint = null;
                        lastOffset = 0;
                        dragging = false;
                    }
                    // The event is consumed only for a downward pull at the top. offset stays 0
                    // outside MOVE, so DOWN and UP always pass through to the ListView.
                    return isOnTop() && offset > 0;
                }
            });
        }
    }

    /**
     * Resetea el pull to refresh y oculta el mensaje
     */
    public void resetPosition() {
        // dragging is false here, so this goes through the animation branch with zero duration.
        this.moveDraggedViewTo(0, 0);
    }

    /**
     * Metodo que indica si el campo esta al principio del todo
     */
    public boolean isOnTop() {
        View v = getChildAt(0);
        // Una lista sin filas se considera al principio; con filas, la primera tiene que verse arriba
        return v == null || (getFirstVisiblePosition() == 0 && v.getTop() == 0);
    }

    // Moves the view by dragging animation
    private void moveDraggedViewTo(int offset, long duration) {
        // Nothing happens when the offset is unchanged, such as repeated MOVE events at the cap.
        if (offset != lastOffset) {
            // During a drag, only the label height changes and onDraw shifts the content.
            // Otherwise the change is animated from lastOffset, and fillAfter keeps the final
            // position.
            if (duration <= 0 && dragging) {
                textReload.setHeight(offset);
                lastOffset = offset;
                invalidate();
            } else {
                TranslateAnimation anim = new TranslateAnimation(0, 0, lastOffset, offset);
                anim.setFillEnabled(false);
                anim.setFillAfter(true);
                anim.setDuration(duration);
                clearAnimation();
                startAnimation(anim);
                textReload.setHeight(offset);
                lastOffset = offset;
            }
        }
    }

    /**
     * Este metodo es invocado cuando se inicializa la lista, para comparar
     * si se han cargado ya elementos o se debe cargar ninguno
     */
    private void checkLoad() {
        // Cargamos si es necesario la primera pagina
        if (getData() != null     // Tenemos la lista inicializada
                && getData().size() == 0 // Control para que solo se realice en caso de tener 0 elementos
                && currentPage == 0 // Confirmar que estamos en la pagina inicial
                && !loadingRemoteItems // Controlar que no estamos cargando elementos
                && !endLoadingItems) { // Controlar que no han llegado todos los elementos
            // Cargamos el siguiente elemento
            nextPage(null);
        }
    }

    /**
     * Carga la siguiente pagina de elementos
     */
    public void nextPage(Object currentItem) {
        // The flag is set before the callback, so a synchronous loadNextPageList already sees
        // loading as true. The page number is incremented after the call, so the first call passes
        // 0 and leaves currentPage at 1. The subclass must clear loadingRemoteItems when a load
        // ends.
        setLoadingRemoteItems(true);
        loadNextPageList(currentItem, currentPage);
        currentPage++;
    }

    /**
     * The default is a single row type. Any override must return an index below
     * getListViewItemLayoutIds().length.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Este metodo tiene que devolver la lista de Item para que sea pintada dentro de la lista en los correspondientes
     * itemIds.
     *
     * @return Lista de elementos
     */
    public abstract List<Object> getData();

    /**
     * Este metodo es el encargado de procesar los items que se pintaran dentro de la ListView.
     * Los valores disponibles son:
     * - aq: Es la propia view que se esta renderizando. Se puede utilizar como si de una caja convencional se tratase
     * - itemData: Contiene los datos del elemento seleccionado
     * - position: Es la posicion de la lista que se esta rellenando
     */
    public abstract void bindDataList(AQuery aq, Object itemData, int position, View view, ViewGroup parent);

    /**
     * Se ejecuta cuando se selecciona un elemento de la lista
     * Los valores disponibles son:
     * - itemData: Contiene los datos del elemento seleccionado
     * - view: Es la vista seleccionado
     * - position: El la posicion del elemento seleccionado
     */
    public abstract void onSelectedItem(Object itemData, View view, int position, long id);

    /**
     * Este metodo tien que devolver un array con los ids de los contenidos que se utilizaran
     * para las filas de la ListView
     */
    public abstract int[] getListViewItemLayoutIds();

    /**
     * Este metodo tiene que devolver la vista que contiene el componente
     * en caso de ser el indicado te automaticamente se añadira la funcionalidad del PullToRefresh
     */
    public abstract RelativeLayout getRelativeLayoutWrapper();

    /**
     * Metodo que es llamado cuando se carga una nueva tanda de elementos
     * Recibe el elemento actual y la pagina a cargar
     */
    public abstract void loadNextPageList(Object currentElement, int currentPage);

    /**
     * Se ejecuta cuando se selecciona la opcion de refrescar la lista
     */
    public abstract void onRefresh(ZSListView zsListView);

    /**
     * Metodo que se ejecuta cuando se entra a la lista con lo cual se debe resetar el completo su contenido
     */
    public void reset() {
        // The data list is not cleared. Dropping the adapter makes the next reloadContenidos
        // create a new one and call setAdapter.
        endLoadingItems = false;
        loadingRemoteItems = false;
        currentPage = 0;
        contentAdapter = null;
    }

    /**
     * Se ejecutara cuando se coloquen los nuevos datos o se termine de cargar la nuva lista de elementos
     */
    public void reloadContenidos() {
        // The first call builds the adapter, which may itself run checkLoad. Later calls only
        // notify it.
        if (contentAdapter == null) {
            contentAdapter = new CustomAdapter(getContext(), getListViewItemLayoutIds(), getData());
            setAdapter(contentAdapter);
        } else {
            contentAdapter.notifyDataSetChanged();
        }
        // This requests page 0 only while the data is empty and nothing is loading or finished.
        checkLoad();
    }

    /**
     * Permite controlar cargar la nueva lista de elementos al desplazarse por la lista
     *
     * @param autoLoadItems --> En caso de ser True al crear el adapter se cargara la primera pagina si la lista esta vacia
     */
    public void setAutoLoadItems(Boolean autoLoadItems) {
        this.autoLoadItems = autoLoadItems;
    }

    public Boolean getAutoLoadItems() {
        return autoLoadItems;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        // Enabling this requires the wrapper to exist already. A null wrapper throws.
        this.pullToRefresh = pullToRefresh;
        initPullToRefresh();
    }

    public void setAutoRefreshListOnPullRefresh(boolean autoRefreshListOnPullRefresh) {
        this.autoRefreshListOnPullRefresh = autoRefreshListOnPullRefresh;
    }

    public Boolean getEndLoadingItems() {
        return endLoadingItems;
    }

    public void setEndLoadingItems(Boolean endLoadingItems) {
        this.endLoadingItems = endLoadingItems;
    }

    public Boolean getLoadingRemoteItems() {
        return loadingRemoteItems;
    }

    public void setLoadingRemoteItems(Boolean loadingRemoteItems) {
        this.loadingRemoteItems = loadingRemoteItems;
    }

    public CustomAdapter getContentAdapter() {
        return contentAdapter;
    }

    public void setContentAdapter(CustomAdapter contentAdapter) {
        this.contentAdapter = contentAdapter;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Holds only an int type, which is 0 unless one is given to the constructor.
     */
    public static class EmptyView {
        private int type = 0;

        public EmptyView() {

        }

        /**
         * Constructor con el tipo
         * @param type Tipo del empty view
         */
        public EmptyView(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

    }

    /**
     * Clase donde se ponen todos los controles extra del Adapter
     */
    protected class CustomAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int[] resources;

        public CustomAdapter(Context context, int[] resources, List<Object> objects) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resources = resources;

            if (autoLoadItems) {
                checkLoad();
            }
        }

        @Override
        public int getCount() {
            // Null data is shown as an empty list.
            return getData() == null ? 0 : getData().size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the data object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            // The id is the layout resource of the row's view type, so rows of the same type share
            // an id.
            return resources[getItemViewType(i)];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Object item = getData().get(i);

            // Si estamos en el ultimo elemento y no se ha terminado la carga pedimos otra pagina
            if (i == getData().size() - 1
                    && item != null
                    && !loadingRemoteItems
                    && !endLoadingItems) {
                nextPage(item);
            }

            if (view == null) {
                // A recycled view is only passed back for the same view type, so its layout
                // matches resources[type].
                view = inflater.inflate(resources[getItemViewType(i)], null);

            }

            // The view id is overwritten with the row position on every bind.
            view.setId(i);

            // Rellenamos la lista
            view = bindData(i, view, viewGroup);

            return view;
        }

        public View bindData(int i, View vi, ViewGroup parent) {
            // Null entries are not bound, so a recycled view keeps what it showed before.
            if (getData().get(i) != null) {
                Object item = getData().get(i);
                AQuery aq = new AQuery(vi);
                bindDataList(aq, item, i, vi, parent);
            }

            return vi;
        }

        @Override
        public int getViewTypeCount() {
            // The layout id array must not be empty, because BaseAdapter needs at least one view
            // type.
            return resources.length;
        }

        @Override
        public int getItemViewType(int position) {
            return ZSListView.this.getItemViewType(position);
        }
    }
}
