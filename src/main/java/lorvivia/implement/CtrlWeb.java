package lorvivia.implement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.microsoft.signalr.HubConnection;

import enumerators.By;
import enumerators.ResultCode;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import lorvivia.interfaces.ICtrlWeb;

/**
 * A web control whose actions go over the SignalR hub, with replies arriving on handlers named
 * after idCtrl. initCtrlWebConnection must run before any action, because every action calls
 * lorviviaHub.
 */
public class CtrlWeb implements ICtrlWeb {

    /// <summary>
    /// Identificador del control en el navegador web
    /// </summary>

    private String id;

    /// <summary>
    /// Identificador del control dentro de la aplicación lorvivia
    /// </summary>

    private UUID idCtrl;

    /// <summary>
    /// Nombre del Control Web
    /// </summary>

    private String name;

    /// <summary>
    /// Expresión que define el Ruta en el DOM en la que se Procesara el control en el navegador
    /// </summary>

    private String xpath;

    /// <summary>
    /// Atributo con le estilo css del control
    /// </summary>

    private String style;

    /// <summary>
    /// Atributo cuyo valor es el nombre de una clase en una guía de estilos [CSS]  que contiene un 
    /// estilo específico para el elemento.
    /// </summary>
    private String _class;
    /// <summary>
    /// Atributo con le  valor del control web
    /// </summary>
    private String value;
    /// <summary>
    /// Atributo con el texto contenido en el control
    /// </summary>
    private String text;
    private String textContent;
    /// <summary>
    /// Atributo que permite la comunicación con el dispositivo en el que se ejecuta la aplicación
    /// </summary>
    private transient HubConnection lorviviaHub;
    protected DeviceConnection device;

    /// <summary>
    /// Atributo que controla la ejecución de los procesos de espera
    /// </summary>
    private volatile boolean inWait;
    /// <summary>
    /// Atributo con el resultado de la acción
    /// </summary>
    private ResultMessage<Boolean> resultResponse = null;
    /// <summary>
    /// Atributo con el resultado de la búsqueda de controles
    /// </summary>
    private ResultMessage<List<ICtrlWeb>> resultSearch = null;

    protected CtrlWeb() {

    }

    /// <summary>
    /// Inicializa el objeto ctrlWeb estableciendo la conexión con el servidor SignalR
    /// </summary>
    /// <param name="hub">Conexión con el servidor signalR</param>

    @Override
    public void initCtrlWebConnection(HubConnection hub) {
        lorviviaHub = hub;

        // A fresh random id per call makes the two reply channel names below unique to this
        // instance. Calling it again moves replies to a new id.
        idCtrl = UUID.randomUUID();

            /*
            Conexión de la respuesta de la acción 
            */
        lorviviaHub.on(idCtrl.toString(), (msn) -> {
            // The result is stored before inWait is cleared, which matches the order the polling
            // loop checks them in.
            resultResponse = msn;
            inWait = false;
        }, ResultMessage.class);
          /*
            Conexión de la respuesta de la búsqueda en el control
            */

        lorviviaHub.on("search-" + idCtrl.toString(), (msn) -> {
            Gson gson = new Gson();
            Type complexType = new TypeToken<ResultMessage<List<CtrlWeb>>>() {
            }.getType();
            resultSearch = gson.fromJson(gson.toJson(msn), complexType);
            inWait = false;
        }, ResultMessage.class);

    }

    /// <summary>
    /// Realiza el click en el objeto ctrl
    /// </summary>
    /// <returns>[TRUE] si la acción es exitosa [False-0] sino lo es</returns>
    @Override
    public boolean click() throws InterruptedException {
        // Default wait of 3 seconds.
        return click(3);
    }

    /// <summary>
    /// Realiza el click en el objeto ctrl con un tiempo de espera
    /// </summary>
    /// <param name="timeOut">Tiempo en segundos de espera</param>
    /// <returns>[TRUE] si la acción es exitosa [False-0] sino lo es</returns>
    @Override
    public boolean click(int timeOut) throws InterruptedException {
        // Reset before sending so a reply left over from an earlier call is not read as this
        // one's.
        inWait = false;
        resultResponse = null;
        try {
            ClickRequest param = new ClickRequest();
            param.setDevice(device);

            // Only id, idCtrl and xpath are copied into a bare CtrlWeb for the payload. The hub
            // and other fields stay out, and the device travels on the request itself.
            CtrlWeb ctrl = new CtrlWeb();
            ctrl.setId(id);
            ctrl.setIdCtrl(idCtrl);
            ctrl.setXpath(xpath);

            param.setCtrl(ctrl);
            param.setBy(By.XPATH.getBy());
            inWait = true;
            lorviviaHub.invoke("click", param);
        } catch (Exception ex) {
            inWait = false;
            return false;
        }

        // Polls once a second, so a timeOut of 3 waits at most about 3 s. Zero skips the wait. A
        // negative value never reaches zero, so only a reply ends the loop.
        while (inWait && timeOut != 0) {
            --timeOut;
            Thread.sleep(1000);
        }

        // No reply within the timeout counts as failure, the same as a false result.
        if (resultResponse == null) {
            return false;
        } else {
            if (Boolean.TRUE.equals(resultResponse.getResult())) {
                return true;
            } else {
                return false;
            }
        }
    }
    /// <summary>
    /// Ingresa un texto en un TextBox o campo de un formulario.
    /// </summary>
    /// <param name="txt">Texto a ingresar</param>

    @Override
    public void sendText(String txt) {
        // Sends without waiting and returns nothing. Unlike the other actions, there is no
        // try/catch, so errors from building or invoking reach the caller.
        SendTextRequest request = new SendTextRequest();
        request.setDevice(device);

        CtrlWeb ctrl = new CtrlWeb();
        ctrl.setId(id);
        ctrl.setIdCtrl(idCtrl);
        ctrl.setXpath(xpath);

        request.setCtrl(ctrl);

        request.setParam(txt);
        request.setBy(By.XPATH.getBy());
        lorviviaHub.invoke("SendText", request);
    }

    /// <summary>
    /// Establece un valor al atributo especificado.
    /// </summary>
    /// <param name="name">Nombre del atributo.</param>
    /// <param name="value">Valor del atributo.</param>
    /// <returns>True si se logro establecer el atributo .false en otro caso.</returns>

    @Override
    public boolean sendAttribute(String name, String value) throws InterruptedException {
        // Default wait of 3 seconds.
        return sendAttribute(name, value, 3);
    }

    /**
     * Same send-then-poll pattern as click, but the request carries no By locator, only the
     * attribute name and value.
     */
    @Override
    public boolean sendAttribute(String name, String value, int timeOut) throws InterruptedException {
        resultResponse = null;
        inWait = false;

        try {
            SendAttributeRequest request = new SendAttributeRequest();
            request.setDevice(device);
            CtrlWeb ctrl = new CtrlWeb();
            ctrl.setId(id);
            ctrl.setIdCtrl(idCtrl);
            ctrl.setXpath(xpath);

            request.setCtrl(ctrl);
            request.setName(name);
            request.setValue(value);

            inWait = true;
            lorviviaHub.invoke("Attribute", request);
        } catch (Exception ex) {
            inWait = false;
            return false;
        }

        while (inWait && timeOut != 0) {
            --timeOut;
            Thread.sleep(1000);
        }

        if (resultResponse == null) {
            return false;
        } else {
            if (Boolean.TRUE.equals(resultResponse.getResult())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /// <summary>
    /// Realiza un despliegue del control para su búsqueda dentro de la página web.
    /// </summary>
    /// <returns>True si el control se encontró false en cualquier otro caso</returns>
    @Override
    public boolean flash() throws InterruptedException {
        // Default wait of 3 seconds.
        return flash(3);
    }

    /**
     * Same send-then-poll pattern as click. The request carries only the device and the stripped
     * control.
     */
    @Override
    public boolean flash(int timeOut) throws InterruptedException {
        resultResponse = null;
        inWait = false;

        try {
            FlashRequest request = new FlashRequest();
            request.setDevice(device);
            CtrlWeb ctrl = new CtrlWeb();
            ctrl.setId(id);
            ctrl.setIdCtrl(idCtrl);
            ctrl.setXpath(xpath);

            request.setCtrl(ctrl);
            inWait = true;
            lorviviaHub.invoke("flash", request);
        } catch (Exception ex) {
            inWait = false;
            return false;
        }

        while (inWait && timeOut != 0) {
            --timeOut;
            Thread.sleep(1000);
        }

        if (resultResponse == null) {
            return false;
        } else {
            if (Boolean.TRUE.equals(resultResponse.getResult())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /// <summary>
    /// Método que permite buscar un control dentro de otro.  
    /// </summary>
    /// <param name="By">Método de búsqueda del control.</param>
    /// <param name="param">Parámetro de búsqueda.</param>
    /// <returns>Un objeto Ctrl o un valor null en caso de que no se encontré el control .
    /// <see cref="Ctrl"/>
    /// </returns>
    @Override
    public ICtrlWeb searchCtrlWeb(By by, String param) throws InterruptedException {
        // Default wait of 3 seconds.
        return searchCtrlWeb(by, param, 3);
    }

    /**
     * Searches inside this control. The reply arrives on the "search-" channel into resultSearch,
     * so resultResponse is left untouched.
     */
    @Override
    public ICtrlWeb searchCtrlWeb(By by, String param, int timeOut) throws InterruptedException {
        resultSearch = null;
        inWait = false;
        try {
            SearchInCtrlRequest request = new SearchInCtrlRequest();
            // A null by throws inside the try and so returns null rather than propagating.
            request.setBy(by.getBy());

            CtrlWeb ctrl = new CtrlWeb();
            ctrl.setId(id);
            ctrl.setIdCtrl(idCtrl);
            ctrl.setXpath(xpath);

            request.setCtrl(ctrl);

            request.setParam(param);
            request.setDevice(device);

            inWait = true;
            lorviviaHub.invoke("SearchInCtrl", request);

        } catch (Exception ex) {
            inWait = false;
            return null;
        }

        while (inWait && timeOut != 0) {
            --timeOut;
            Thread.sleep(1000);
        }

        // Null is returned on timeout, on ERROR, on any code other than SUCCESS, and on an empty
        // or null list.
        if (resultSearch == null) {
            return null;
        }

        if (resultSearch.getResultCode() == ResultCode.ERROR) {
            return null;
        } else if (resultSearch.getResultCode() == ResultCode.SUCCESS) {
            if (resultSearch.getResult() == null || resultSearch.getResult().size() == 0) {
                return null;
            } else {
                // Only the first match is returned. It is bound to this control's hub and device
                // so it can run its own actions.
                resultSearch.getResult().get(0).initCtrlWebConnection(lorviviaHub);
                resultSearch.getResult().get(0).SetDevice(device);
                return resultSearch.getResult().get(0);
            }
        } else {
            return null;
        }

    }

    /// <summary>
    /// Método que permite buscar la colección de controles hijos dentro de un control.
    /// </summary>
    /// <param name="By">Método de búsqueda del control.</param>
    /// <param name="param">Parámetro de búsqueda.</param>
    /// <returns>Un objeto Ctrl o un valor null en caso de que no se encontré el control .
    /// <see cref="Ctrl"/>
    /// </returns>
    @Override
    public List<ICtrlWeb> searchCtrlsWeb(By by, String param) throws InterruptedException {
        // Default wait of 3 seconds.
        return searchCtrlsWeb(by, param, 3);
    }

     /**
      * Sends the same "SearchInCtrl" request as searchCtrlWeb; only the handling of the reply
      * differs.
      */
     @Override
    public List<ICtrlWeb> searchCtrlsWeb(By by, String param, int timeOut) throws InterruptedException {
        resultSearch = null;
        inWait = false;
        try {
            SearchInCtrlRequest request = new SearchInCtrlRequest();
            request.setBy(by.getBy());

            CtrlWeb ctrl = new CtrlWeb();
            ctrl.setId(id);
            ctrl.setIdCtrl(idCtrl);
            ctrl.setXpath(xpath);

            request.setCtrl(ctrl);

            request.setParam(param);
            request.setDevice(device);

            inWait = true;
            lorviviaHub.invoke("SearchInCtrl", request);

        } catch (Exception ex) {
            inWait = false;
            return null;
        }

        while (inWait && timeOut != 0) {
            --timeOut;
            Thread.sleep(1000);
        }

        if (resultSearch == null) {
            return null;
        }

        if (resultSearch.getResultCode() == ResultCode.ERROR) {
            return null;
        } else if (resultSearch.getResultCode() == ResultCode.SUCCESS) {
            if (resultSearch.getResult() == null || resultSearch.getResult().size()==0) {
                return null;
            } else {
                // Every returned control is bound to this hub and device. An empty result comes
                // back as null, never as an empty list.
                for (ICtrlWeb item : resultSearch.getResult()) {
                    item.initCtrlWebConnection(lorviviaHub);
                    item.SetDevice(device);
                     
                }
                return resultSearch.getResult();

            }
        } else {
            return null;
        }
    }

    /// <summary>
    /// Identificador del control para el navegador.
    /// </summary>
    
    protected String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    /// <summary>
    /// Identificador interno del control.
    /// </summary>

    protected UUID getIdCtrl() {
        return idCtrl;
    }

    protected void setIdCtrl(UUID idCtrl) {
        this.idCtrl = idCtrl;
    }

    /// <summary>
    /// Nombre del control web.
    /// </summary>

    protected String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /// <summary>
    /// Expresión que define la Ruta en el DOM del control desde el navegador web.
    /// </summary>

    protected String getXpath() {
        return xpath;
    }

    protected void setXpath(String xpath) {
        this.xpath = xpath;
    }

    /// <summary>
    /// Listado de estilos aplicados al control web.
    /// </summary>

    protected String getStyle() {
        return style;
    }

    protected void setStyle(String style) {
        this.style = style;
    }

    /// <summary>
    /// Nombre de la clase en la que es definida el estilo del control web.
    /// </summary>

    protected String get_class() {
        return _class;
    }

    protected void set_class(String _class) {
        this._class = _class;
    }

    /// <summary>
    /// Valor del control web {textBox,CheckBox,ComboBox,dataGrid, etc}
    /// </summary>

    protected String getValue() {
        return value;
    }

    protected void setValue(String value) {
        this.value = value;
    }

    /// <summary>
    /// Texto del control web (Si aplica)
    /// </summary>

    protected String getText() {
        return text;
    }

    protected void setText(String text) {
        this.text = text;
    }

    /// <summary>
    /// Texto de todos los nodos hijos.
    /// </summary>

    protected String getTextContent() {
        return textContent;
    }

    protected void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /// <summary>
    /// Dispositivo en el que se ejecuta el control web
    /// </summary>

    protected DeviceConnection getDevice() {
        return device;
    }

    /**
     * Public through the interface, while the getter stays protected. Every request copies this
     * value, which is null until set.
     */
    @Override
    public void SetDevice(DeviceConnection _device) {
        this.device = _device;
    }

}
