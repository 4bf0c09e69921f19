package lorvivia.implement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;

import enumerators.By;
import enumerators.ResultCode;

import io.reactivex.observers.DisposableCompletableObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lorvivia.interfaces.ICtrlWeb;
import lorvivia.interfaces.Lorvivia;

//Implementación de la clase LorviviaImplements
class LorviviaImplements implements Lorvivia {

    /**
     * One hub connection and one inWait flag serve every call. Each call clears its result field,
     * sets inWait and polls until a handler clears it, so calls must not overlap.
     */
    private HubConnection connection;
    private ResultMessage<List<ICtrlWeb>> result;
    private ResultMessage<String> connectionOnServer;
    private ResultMessage<String> resultString;
    private ResultMessage<Boolean> resultResponse;
    private volatile Boolean inWait;
    private int waitTimeDefault;
    private DeviceConnection device;
    private int waitTime;
    /**
     * Every poll lasts 200 ms. initDefaultTime multiplies seconds by ATTEMPTS, so WAIT_TIME 5
     * becomes 250 polls, about 50 s.
     */
    private final int WAIT_TIME = 5;
    private final int ATTEMPTS = 50;

    protected LorviviaImplements(String deviceCode, String apiKey) {
        device = new DeviceConnection();
        this.device.setConnectionId(deviceCode);
        this.device.setApiKey(apiKey);
        // waitTimeDefault stays 0 here, so initDefaultTime falls back to WAIT_TIME. The 3 set here
        // is replaced by the first call that runs initDefaultTime.
        this.waitTime = 3;
    }

    protected LorviviaImplements(String deviceCode, String apiKey, int timeout) {
        device = new DeviceConnection();
        this.device.setConnectionId(deviceCode);
        this.device.setApiKey(apiKey);
        this.waitTime = timeout;
        // waitTime is overwritten on each call, while waitTimeDefault is what initDefaultTime
        // rebuilds it from.
        this.waitTimeDefault = timeout;
    }

    @Override
    public void start() throws Exception {
        startConnection();
        // Waits up to 50 polls of 200 ms, about 10 s, for a reply. It throws unless the "lorvivia"
        // reply arrived with SUCCESS.
        int attempts = ATTEMPTS;
        while (this.inWait == true && attempts != 0) {
            attempts--;
            Thread.sleep(200);
        }
        if (this.connectionOnServer == null || this.connectionOnServer.getResultCode() != ResultCode.SUCCESS) {
            throw new Exception("No se pudo conectar con el servidor");
        }

    }

    private void startConnection() {
        connection = HubConnectionBuilder.create(System.getProperty("lorvivia.hub", "http://server.hub.example/SanttyamenHub")).build();

        // Subscribed without blocking. The outcome is only printed, and start() judges success by
        // the "lorvivia" reply instead.
        connection.start().subscribeWith(new DisposableCompletableObserver() {

            @Override
            public void onComplete() {
                System.out.println("Connection succes");
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Connection Error");
            }
        });

        // Set before the handlers are registered, so start() keeps waiting until a reply clears
        // it.
        this.inWait = true;


        /// <summary>
        /// Método que recibe el mensaje con el listado de controles después de una búsqueda  en la
        /// página expuesta actual del navegador (search).
        /// </summary>

        connection.on("resultSearch", (msn) -> {
            // The reply is re-serialized through Gson with a TypeToken. This way the nested list
            // holds CtrlWeb objects rather than Gson's generic maps.
            Gson gson = new Gson();
            Type complexType = new TypeToken<ResultMessage<List<CtrlWeb>>>() {
            }.getType();
            this.result = gson.fromJson(gson.toJson(msn), complexType);
            this.inWait = false;
        }, ResultMessage.class);


        /// <summary>
        /// Método de respuesta que indica qué la acción ha sido completada (KeyPress).
        /// </summary>

        connection.on("resultKeyEvents", (msn) -> {
            Gson gson = new Gson();
            Type complexType = new TypeToken<ResultMessage<Boolean>>() {
            }.getType();
            this.resultResponse = gson.fromJson(gson.toJson(msn), complexType);
            this.inWait = false;
        }, ResultMessage.class);

        /// <summary>
        /// Método de respuesta que envía el arreglo con la imágen de la página (Screenshot).
        /// </summary>

        connection.on("resultScreenshot", (msn) -> {
            Gson gson = new Gson();
            Type complexType = new TypeToken<ResultMessage<String>>() {
            }.getType();
            this.resultString = gson.fromJson(gson.toJson(msn), complexType);
            this.inWait = false;
        }, ResultMessage.class);

        /*
        Evento conexión al servidor
        */

        connection.on("lorvivia", (msn) -> {
            Gson gson = new Gson();
            Type complexType = new TypeToken<ResultMessage<String>>() {
            }.getType();
            this.connectionOnServer = gson.fromJson(gson.toJson(msn), complexType);
            this.inWait = false;
        }, ResultMessage.class);


    }

    /// <summary>
    /// Método que permite cerrar la conexión con el dispositivo seleccionado.
    /// </summary>
    @Override
    public void stop() {
        if (this.connection != null && this.connection.getConnectionState() == HubConnectionState.CONNECTED) {
            this.connection.stop();
            this.connection = null;
        }

    }

    /**
     * Example: waitTimeDefault 0 gives 5 × 50 = 250 polls (about 50 s), and a timeout of 2 gives
     * 100 polls (about 20 s). It also clears inWait.
     */
    private void initDefaultTime() {
        this.waitTime = this.waitTimeDefault == 0 ? WAIT_TIME : this.waitTimeDefault;
        this.waitTime = this.waitTime * ATTEMPTS;
        this.inWait = false;
    }

    /// <summary>
    /// Método que permite buscar un control en la página web (Search).
    /// </summary>
    /// <param name="by">Método de búsqueda del control.</param>
    /// <param name="param">Parámetro de búsqueda.</param>
    /// <returns>Un objeto Ctrl o un valor null en caso de que no se encontré el control .
    /// SEE <see cref="Ctrl"/>
    /// </returns>

    @Override
    public ICtrlWeb searchCtrlWeb(By by, String param) throws Exception {

        try {
            this.result = null;
            initDefaultTime();
            SearchRequest request = new SearchRequest();
            request.setBy(by.getBy());
            request.setParam(param);
            request.setDevice(device);


            this.inWait = true;
            this.connection.invoke("search", request).subscribeWith(new DisposableCompletableObserver() {
                @Override
                public void onComplete() {
                    System.out.println("Invoke: search | complete");
                }

                @Override
                public void onError(Throwable e) {
                    System.out.println("Error en la llamada");
                }
            });
        } catch (Exception ex) {
            this.inWait = false;
            // Only the message is carried over, so the original exception type is not kept.
            throw new Exception(ex.getMessage());

        }

        while (this.inWait == true && waitTime != 0) {
            --waitTime;
            Thread.sleep(200);
        }

        if (this.result == null) {
            return null;
        } else if (this.result.getCode() == ResultCode.ERROR.ordinal()) {
            return null;
        } else if (this.result.getCode() == ResultCode.SUCCESS.ordinal()) {
            if (this.result.getResult() == null || this.result.getResult().size() == 0) {
                return null;
            } else {
                // Controls from the reply are bound to this connection and device. Only the first
                // is returned.
                this.result.getResult().get(0).initCtrlWebConnection(this.connection);
                this.result.getResult().get(0).SetDevice(this.device);
                return this.result.getResult().get(0);
            }
        } else {
            return null;
        }

    }

    /// <summary>
    /// Método que permite buscar un control en la página web (Search).
    /// </summary>
    /// <param name="by">Método de búsqueda del control.</param>
    /// <param name="param">Parámetro de búsqueda.</param>
    /// <returns>Un objeto Ctrl o un valor null en caso de que no se encontré el control .
    /// SEE <see cref="Ctrl"/>
    /// </returns>

    @Override
    public List<ICtrlWeb> searchCtrlsWeb(By by, String param) throws Exception {

        initDefaultTime();
        this.result = null;

        try {
            SearchRequest request = new SearchRequest();

            request.setBy(by.getBy());
            request.setParam(param);
            request.setDevice(device);
            // This flag is the only difference from searchCtrlWeb's request on the same
            // "search" hub method.
            request.setReturnList(true);

            this.inWait = true;
            this.connection.invoke("search", request);
        } catch (Exception ex) {
            this.inWait = false;
            throw new Exception(ex.getMessage());
        }

        while (this.inWait == true && waitTime != 0) {
            --waitTime;
            Thread.sleep(200);
        }

        if (this.result == null) {
            return null;
        } else if (this.result.getCode() == ResultCode.ERROR.ordinal()) {
            return null;
        } else if (this.result.getCode() == ResultCode.SUCCESS.ordinal()) {
            if (this.result.getResult() == null || this.result.getResult().size() == 0) {
                return null;
            } else {
                for (ICtrlWeb item : this.result.getResult()) {
                    item.initCtrlWebConnection(this.connection);
                    item.SetDevice(this.device);
                }
                return this.result.getResult();

            }
        } else {
            return null;
        }
    }

    /// <summary>
    /// Método que envía a la aplicación Lorvivia la indicación de navegar hacia atrás 
    /// en el dispositivo (Backpage).
    /// </summary>
    @Override
    public void backPage() {
        BrowserRequest request = new BrowserRequest();
        request.setDevice(device);
        // Action 1 is back; refreshPage sends 0 for refresh.
        request.setAction(1);

        this.connection.invoke("Browser", request);
    }

    /// <summary>
    /// Método que envía a la aplicación Lorvivia la indicación de refrescar la página actual en el
    /// dispositivo (Refresh).
    /// </summary>
    @Override
    public void RefreshPage() {

        BrowserRequest request = new BrowserRequest();
        request.setDevice(device);
        request.setAction(0);

        this.connection.invoke("Browser", request);

    }

    /// <summary>
    /// Muestra un sms con el texto indicado en el dispositivo (Sendsms)
    /// </summary>
    /// <param name="text">Texto a mostrar</param>

    @Override
    public void sendSms(String text) {
        sendSms(text, "rgba(10, 136, 49, 0.80)");
    }

    /// <summary>
    /// Muestra un sms con el texto indicado en el dispositivo (Sendsms)
    /// </summary>
    /// <param name="text">Texto a mostrar</param>
    /// <param name="color">Color de la letra en rgba.</param>

    @Override
    public void sendSms(String text, String color) {
        // Empty text sends nothing, and a null text or color throws.
        if (text.equals("")) {
            return;
        }

        if (color.equals("")) {
            // Same default colour as sendSms(text).
            color = "rgba(10, 136, 49, 0.80)";
        }

        SmsRequest request = new SmsRequest();
        request.setDevice(device);
        request.setSms(text);
        request.setColor(color);

        this.connection.invoke("sms", request);

    }

    /// <summary>
    /// Realiza un desplazamiento (scroll ) en la página web. (Scroll)
    /// </summary>
    /// <param name="x">Coordenada X</param>
    /// <param name="y">Coordenada Y</param>

    @Override
    public void scroll(int x, int y) throws InterruptedException {

        ScrollRequest request = new ScrollRequest();
        request.setDevice(device);
        request.setX(x);
        request.setY(y);
        this.connection.invoke("Scroll", request);

        // A fixed 2 s pause stands in for a reply. Scroll reports no result.
        Thread.sleep(2000);

    }

    /// <summary>
    /// Realiza un desplazamiento (scroll ) en la página web para ubicar la parte superior del
    /// control indicado. (Scroll) 
    /// </summary>
    /// <param name="x">Coordenada X</param>
    /// <param name="y">Coordenada Y</param>
    /// <param name="by">Método de búsqueda del control. Por defecto XPath</param>
    /// <param name="query">Cadena de Búsqueda</param>

    @Override
    public void scroll(int x, int y, By by, String query) throws InterruptedException {

        // An empty query skips the scroll entirely.
        if (query.isEmpty()) {
            return;
        }

        ScrollRequest request = new ScrollRequest();
        request.setDevice(device);
        request.setX(x);
        request.setY(y);
        // The enum itself is set here, not by.getBy() as the search requests use.
        request.setBy(by);
        request.setQuery(query);
        this.connection.invoke("Scroll", request);

        Thread.sleep(2000);

    }

    /// <summary>
    /// Realiza un envío de teclas al control Body en la página web. (Keypress)
    /// </summary>
    /// <param name="event">Lista de teclas que se enviarán</param>
    /// <returns>True si se pudo realizar la acción false en el ocurrió un error.</returns>

    @Override
    public boolean keyPress(KeyToPress event) throws Exception {

        List<KeyToPress> lst = new ArrayList<>();
        lst.add(event);
        return keyPressAction(lst);
    }

    /// <summary>
    /// Realiza un envío de teclas al control Body en la página web. (Keypress)
    /// </summary>
    /// <param name="events">Listado de teclas a enviar.</param>
    /// <returns>True si se pudo realizar la acción false en el ocurrió un error.</returns>

    @Override
    public boolean keyPress(List<KeyToPress> events) throws Exception {

        // Sends one request per key, in order. Only the last key's result is returned, and an
        // empty list returns false.
        boolean result = false;
        for (KeyToPress key : events) {
            List<KeyToPress> lst = new ArrayList<>();
            lst.add(key);
            result = keyPressAction(lst);
        }

        return result;
    }

    /// <summary>
    /// Realiza un envío de teclas al control Body en la página web. (Keypress)
    /// </summary>
    /// <param name="events">Listado de teclas a enviar.</param>
    /// <returns>True si se pudo realizar la acción false en el ocurrió un error.</returns>

    private boolean keyPressAction(List<KeyToPress> events) throws Exception {
        this.resultResponse = null;
        initDefaultTime();
        try {
            KeyPressRequest request = new KeyPressRequest();
            request.setDevice(device);
            request.setListKeyPress(events);

            this.inWait = true;
            this.connection.invoke("keypress", request);
        } catch (Exception ex) {
            this.inWait = false;
            throw new Exception(ex.getMessage());
        }

        // Polls every 200 ms up to the count set by initDefaultTime, 250 polls by default.
        while (this.inWait == true && waitTime != 0) {
            --waitTime;
            Thread.sleep(200);
        }

        if (this.resultResponse == null) {
            return false;
        } else {
            if (Boolean.TRUE.equals(this.resultResponse.getResult())) {
                return true;
            } else {
                return false;
            }
        }

    }

    /// <summary>
    /// Obtiene una imagen de la ventana actual del dispositivo o navegador. (Screenshot)
    /// </summary>
    /// <returns>Una cadena de memoria fija  que representa el contenido de la imagen de la pagina
    /// web.</returns>

    @Override
    public String takeScreenShot(int waitTime) throws Exception {
        this.resultString = null;
        initDefaultTime();
        // The parameter shadows the waitTime field, and only the parameter drives this loop.
        // Example: 1 becomes 50 polls of 200 ms, about 10 s.
        waitTime = waitTime * ATTEMPTS;

        try {
            ScreenShotRequest request = new ScreenShotRequest();
            request.setDevice(device);

            this.inWait = true;
            this.connection.invoke("TakeScreenShot", request);

        } catch (Exception ex) {
            this.inWait = false;
            throw new Exception(ex.getMessage());

        }

        while (this.inWait == true && waitTime != 0) {
            --waitTime;
            Thread.sleep(200);
        }

        if (this.resultString == null) {
            return null;
        } else if (this.resultString.getCode() == ResultCode.ERROR.ordinal()) {
            return null;
        } else {
            return this.resultString.getResult();
        }

    }

    /// <summary>
    /// Obtiene una imagen de la ventana actual del dispositivo o navegador. (Screenshot)
    /// </summary>
    /// <returns>Una cadena de memoria fija  que representa el contenido de la imagen de la pagina
    /// web.</returns>

    @Override
    public String takeScreenShot() throws Exception {
        this.resultString = null;
        initDefaultTime();
        ScreenShotRequest request = new ScreenShotRequest();
        request.setDevice(device);

        try {
            this.inWait = true;
            this.connection.invoke("TakeScreenShot", request);

        } catch (Exception ex) {
            this.inWait = false;
            throw new Exception(ex.getMessage());
        }

        while (this.inWait == true && waitTime != 0) {
            --waitTime;
            Thread.sleep(200);
        }

        if (this.resultString == null) {
            return null;
        } else if (this.resultString.getCode() == ResultCode.ERROR.ordinal()) {
            return null;
        } else {
            return this.resultString.getResult();
        }

    }

    /// <summary>
    /// Obtiene una imagen de la ventana actual del dispositivo o navegador.
    /// </summary>
    /// <param name="waitTime">Tiempo de espera </param>
    /// <returns>Una cadena de memoria fija  que representa el contenido de la
    /// imagen en su forma nativa</returns>

    @Override
    public String takeScreenShotRaw(int waitTime) throws Exception {
        this.resultString = null;
        initDefaultTime();
        // Same scaling as takeScreenShot(int): seconds × 50 polls of 200 ms.
        waitTime *= ATTEMPTS;
        try {
            ScreenShotRequest request = new ScreenShotRequest();
            request.setDevice(device);

            this.inWait = true;
            // Only the "resultScreenshot" handler fills resultString, so this reply is read from
            // there too.
            this.connection.invoke("TakeScreenShotRaw", request);

        } catch (Exception ex) {
            this.inWait = false;
            throw new Exception(ex.getMessage());
        }

        while (this.inWait == true && waitTime != 0) {
            --waitTime;
            Thread.sleep(200);
        }

        if (this.resultString == null) {
            return null;
        } else if (this.resultString.getCode() == ResultCode.ERROR.ordinal()) {
            return null;
        } else {
            return this.resultString.getResult();
        }

    }

    /// <summary>
    /// Obtiene una imagen de la ventana actual del dispositivo o navegador.
    /// </summary>
    /// <returns>Una cadena de memoria fija  que representa el contenido de la
    /// imagen en su forma nativa</returns>

    @Override
    public String takeScreenShotRaw() throws Exception {
        this.resultString = null;
        initDefaultTime();
        ScreenShotRequest request = new ScreenShotRequest();
        request.setDevice(device);

        try {
            this.inWait = true;
            this.connection.invoke("TakeScreenShotRaw", request);

        } catch (Exception ex) {
            this.inWait = false;
            throw new Exception(ex.getMessage());
        }

        while (this.inWait == true && waitTime != 0) {
            --waitTime;
            Thread.sleep(200);
        }

        if (this.resultString == null) {
            return null;
        } else if (this.resultString.getCode() == ResultCode.ERROR.ordinal()) {
            return null;
        } else {
            return this.resultString.getResult();
        }

    }

    /// <summary>
    /// Tiempo en segundos, de espera por respuesta del dispositivo.
    /// </summary>
    @Override
    public void setWaitTime(int waitTime) {
        // Seconds, as the constructor's timeout: initDefaultTime turns them into polls on each call.
        this.waitTimeDefault = waitTime;
    }

}
