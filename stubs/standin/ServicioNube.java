/*
 * Stand-in for the app's cloud backup service (a SOAP 1.1 .asmx service at /servicio.asmx), a
 * server that can't be had here. It does the service's work in memory: per email it keeps the
 * entries (nombre, usuario, password, descripcion) and, once a call has sent it, the master
 * password, which it checks only when it holds one. The method is the local name of the body's
 * first element; namespaces and the service key parameters are not checked.
 *
 * It listens on 127.0.0.1, HTTP on port 80 and HTTPS on port 443 with the key in a PKCS12 store.
 * By hand, after `mvn test-compile` (which makes target/servicio.p12):
 *   java -cp target/classes standin.ServicioNube target/servicio.p12 cambiame
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServicioNube implements HttpHandler {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Per email, its entries by nombre: {nombre, usuario, password, descripcion}. */
    public final Map<String, Map<String, String[]>> claves = new HashMap<>();
    /** Per email, its master password once a call has sent it. */
    public final Map<String, String> maestras = new HashMap<>();
    /** The methods called over plain HTTP, in order. */
    public final List<String> enClaro = new ArrayList<>();
    private final List<HttpServer> servidores = new ArrayList<>();

    public static ServicioNube iniciar(String almacen, String clave) throws Exception {
        KeyStore llaves = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(almacen)) {
            llaves.load(in, clave.toCharArray());
        }
        KeyManagerFactory gestor = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        gestor.init(llaves, clave.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(gestor.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ServicioNube servicio = new ServicioNube();
        for (HttpServer servidor : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
            servidor.createContext("/servicio.asmx", servicio);
            servidor.start();
            servicio.servidores.add(servidor);
        }
        return servicio;
    }

    public void detener() {
        for (HttpServer servidor : servidores) {
            servidor.stop(0);
        }
    }

    @Override
    public synchronized void handle(HttpExchange intercambio) throws IOException {
        int estado = 200;
        String cuerpo;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            Element body = (Element) fabrica.newDocumentBuilder().parse(intercambio.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element metodo = hijos(body).get(0);
            Map<String, String> parametros = new HashMap<>();
            for (Element parametro : hijos(metodo)) {
                parametros.put(parametro.getLocalName(), parametro.getTextContent());
            }
            String nombre = metodo.getLocalName();
            if (!(intercambio instanceof HttpsExchange)) {
                enClaro.add(nombre);
            }
            String ns = metodo.getNamespaceURI() == null ? "" : escapa(metodo.getNamespaceURI());
            cuerpo = "<" + nombre + "Response xmlns=\"" + ns + "\"><" + nombre + "Result>"
                    + responde(nombre, parametros) + "</" + nombre + "Result></" + nombre + "Response>";
        } catch (Exception e) {
            estado = 500;
            cuerpo = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escapa(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        intercambio.sendResponseHeaders(estado, respuesta.length);
        try (OutputStream out = intercambio.getResponseBody()) {
            out.write(respuesta);
        }
    }

    /** The content of METHODResult, as XML. */
    private String responde(String metodo, Map<String, String> p) {
        switch (metodo) {
            case "validaUsuario":
                return p.get("clave").equals(maestras.get(p.get("email"))) ? "si" : "no";
            case "setClaves":
                String correo = p.get("correo");
                if (correo.isEmpty()) {
                    return "email";
                }
                if (p.containsKey("clavecorreo")) {
                    maestras.put(correo, p.get("clavecorreo"));
                }
                String[][] listas = new String[4][];
                String[] campos = {"nombre", "usuario", "password", "descripcion"};
                for (int i = 0; i < 4; i++) {
                    listas[i] = p.get(campos[i]).split(Pattern.quote("/;/"), -1);
                }
                Map<String, String[]> entradas = claves.computeIfAbsent(correo, k -> new LinkedHashMap<>());
                for (int i = 0; i < listas[0].length; i++) {
                    entradas.put(listas[0][i], new String[] {listas[0][i], listas[1][i], listas[2][i], listas[3][i]});
                }
                return "si";
            case "getClaves":
                StringBuilder tablas = new StringBuilder();
                if (coincide(p.get("usuario"), p.get("clave")) && claves.containsKey(p.get("usuario"))) {
                    tablas.append("<NewDataSet xmlns=\"\">");
                    for (String[] entrada : claves.get(p.get("usuario")).values()) {
                        tablas.append("<Table><nombre>").append(escapa(entrada[0])).append("</nombre><usuario>")
                                .append(escapa(entrada[1])).append("</usuario><password>").append(escapa(entrada[2]))
                                .append("</password><descripcion>").append(escapa(entrada[3])).append("</descripcion></Table>");
                    }
                    tablas.append("</NewDataSet>");
                }
                return "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">" + tablas
                        + "</diffgr:diffgram>";
            case "borraClaves":
                if (!coincide(p.get("correo"), p.get("usuario"))) {
                    return "no";
                }
                claves.remove(p.get("correo"));
                return "si";
            case "cambiaClave":
                if (!claves.containsKey(p.get("email")) && !maestras.containsKey(p.get("email"))) {
                    return "no";
                }
                maestras.put(p.get("email"), p.get("clave1"));
                return "si";
            default:
                throw new IllegalArgumentException("unknown method " + metodo);
        }
    }

    private boolean coincide(String email, String clave) {
        return !maestras.containsKey(email) || maestras.get(email).equals(clave);
    }

    private static List<Element> hijos(Element padre) {
        List<Element> hijos = new ArrayList<>();
        for (Node hijo = padre.getFirstChild(); hijo != null; hijo = hijo.getNextSibling()) {
            if (hijo instanceof Element) {
                hijos.add((Element) hijo);
            }
        }
        return hijos;
    }

    private static String escapa(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        iniciar(args[0], args[1]);
        System.out.println("servicio en http://127.0.0.1:80 y https://127.0.0.1:443 /servicio.asmx");
    }
}
