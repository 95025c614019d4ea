/*
 * Sustituto (stand-in) del servidor web del laboratorio, que aquí no se puede tener: sirve en
 * 127.0.0.1 los puntos PHP que llama la app y calcula cada respuesta a partir de stubs/datos.json.
 * Solo lo usan las pruebas y el arranque local; no forma parte de la app.
 */
package com.valtero.ltlevantelab.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valtero.ltlevantelab.model.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ServidorLab implements HttpHandler {
    private static final String FALLO = "failure";
    private static final String[] CAMPOS_MUESTRA =
            {"sample_id", "cod_lab", "ref_ext", "external_reference", "fecha", "estado", "informe"};

    private static String base;
    /** Con true el sustituto responde 503 a toda petición, como un servidor caído; preparar lo vuelve a false. */
    public static volatile boolean caido;
    private final JSONObject datos;

    private ServidorLab(JSONObject datos) {
        this.datos = datos;
    }

    /**
     * Arranca el servidor (una sola vez) en un puerto libre de 127.0.0.1 y apunta a él la
     * propiedad que lee Config; devuelve su dirección.
     */
    public static synchronized String iniciar() throws IOException, JSONException {
        if (base == null) {
            String texto = new String(Files.readAllBytes(Paths.get("stubs", "datos.json")), StandardCharsets.UTF_8);
            HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            servidor.createContext("/", new ServidorLab(new JSONObject(texto)));
            servidor.start();
            base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
        }
        System.setProperty(Config.PROPIEDAD_SERVIDOR, base);
        return base;
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        if (caido) {
            responder(intercambio, 503, "text/plain", "servicio no disponible".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            String ruta = intercambio.getRequestURI().getPath();
            Map<String, String> p = parametros(intercambio.getRequestURI().getRawQuery());
            p.putAll(parametros(new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            switch (ruta) {
                case "/loginappc.php":
                    texto(intercambio, cliente("nombre", p.get("name"), "clave", p.get("password"), "id"));
                    break;
                case "/nombreappc.php":
                    texto(intercambio, cliente("id", p.get("client"), null, null, "empresa"));
                    break;
                case "/muestrasappc.php":
                    json(intercambio, muestras(Collections.singletonMap("page", p.get("page"))));
                    break;
                case "/filtroappc.php":
                    json(intercambio, muestras(p));
                    break;
                case "/detallesfiltappc.php":
                    JSONObject muestra = buscar("sample_id", p.get("page"));
                    json(intercambio, muestra == null ? new JSONArray() : resultados(muestra, p));
                    break;
                default:
                    informe(intercambio, ruta);
            }
        } catch (JSONException e) {
            responder(intercambio, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** El campo {@code salida} del cliente cuyos campos coinciden, o "failure". */
    private String cliente(String campo, String valor, String campo2, String valor2, String salida)
            throws JSONException {
        JSONArray clientes = datos.getJSONArray("clientes");
        for (int i = 0; i < clientes.length(); i++) {
            JSONObject c = clientes.getJSONObject(i);
            if (c.getString(campo).equals(valor) && (campo2 == null || c.getString(campo2).equals(valor2))) {
                return c.getString(salida);
            }
        }
        return FALLO;
    }

    private JSONObject buscar(String campo, String valor) throws JSONException {
        JSONArray muestras = datos.getJSONArray("muestras");
        for (int i = 0; i < muestras.length(); i++) {
            if (muestras.getJSONObject(i).getString(campo).equals(valor)) {
                return muestras.getJSONObject(i);
            }
        }
        return null;
    }

    /** Las muestras del cliente {@code page} que cumplen todas las condiciones dadas. */
    private JSONArray muestras(Map<String, String> p) throws JSONException {
        JSONArray todas = datos.getJSONArray("muestras");
        JSONArray salida = new JSONArray();
        for (int i = 0; i < todas.length(); i++) {
            JSONObject m = todas.getJSONObject(i);
            String fecha = m.getString("fecha");
            boolean cumple = m.getString("cliente").equals(p.get("page"))
                    && contiene(campo(m, "ref_ext"), p.get("refext"))
                    && contiene(campo(m, "external_reference"), p.get("refcli"))
                    && contiene(campo(m, "localidad"), p.get("locali"))
                    && contiene(campo(m, "cod_lab"), p.get("codlab"))
                    && (p.get("antesfecha") == null || fecha.compareTo(p.get("antesfecha")) >= 0)
                    && (p.get("despuesfecha") == null || fecha.compareTo(p.get("despuesfecha")) <= 0)
                    && (p.get("ensayo") == null && p.get("antesres") == null && p.get("despuesres") == null
                        || resultados(m, p).length() > 0);
            if (cumple) {
                JSONObject fila = new JSONObject();
                for (String clave : CAMPOS_MUESTRA) {
                    fila.put(clave, m.get(clave));
                }
                salida.put(fila);
            }
        }
        return salida;
    }

    /** Las filas de resultados de la muestra del ensayo dado y con valor numérico en el rango. */
    private static JSONArray resultados(JSONObject muestra, Map<String, String> p) throws JSONException {
        JSONArray filas = muestra.getJSONArray("resultados");
        JSONArray salida = new JSONArray();
        for (int i = 0; i < filas.length(); i++) {
            JSONObject fila = filas.getJSONObject(i);
            if (contiene(fila.getString("nombre"), p.get("ensayo"))
                    && enRango(fila.getString("resultado"), p.get("antesres"), p.get("despuesres"))) {
                salida.put(fila);
            }
        }
        return salida;
    }

    private static boolean enRango(String resultado, String minimo, String maximo) {
        if (minimo == null && maximo == null) {
            return true;
        }
        try {
            double valor = Double.parseDouble(resultado);
            return (minimo == null || valor >= Double.parseDouble(minimo))
                    && (maximo == null || valor <= Double.parseDouble(maximo));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String campo(JSONObject o, String clave) throws JSONException {
        return o.isNull(clave) ? null : o.getString(clave);
    }

    /** Sin condición todo vale; con ella, el campo debe contenerla sin distinguir mayúsculas. */
    private static boolean contiene(String campo, String condicion) {
        return condicion == null
                || campo != null && campo.toLowerCase(Locale.ROOT).contains(condicion.toLowerCase(Locale.ROOT));
    }

    /** inf/<cod_lab>.pdf: un PDF de una página para las muestras con informe. */
    private void informe(HttpExchange intercambio, String ruta) throws IOException, JSONException {
        String codigo = ruta.startsWith("/inf/") && ruta.endsWith(".pdf")
                ? ruta.substring(5, ruta.length() - 4) : null;
        JSONObject muestra = codigo == null ? null : buscar("cod_lab", codigo);
        if (muestra == null || muestra.isNull("informe")) {
            responder(intercambio, 404, "text/plain", "no encontrado".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String contenido = "BT /F1 18 Tf 72 720 Td (Informe de la muestra " + codigo + ") Tj ET";
        String[] objetos = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + contenido.length() + " >>\nstream\n" + contenido + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objetos.length + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(inicioXref).append("\n%%EOF\n");
        responder(intercambio, 200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Parámetros de una consulta o de un formulario; los vacíos no cuentan. */
    private static Map<String, String> parametros(String consulta) {
        Map<String, String> p = new HashMap<>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                String[] partes = par.split("=", 2);
                if (partes.length == 2 && !partes[1].isEmpty()) {
                    p.put(URLDecoder.decode(partes[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(partes[1], StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static void texto(HttpExchange intercambio, String texto) throws IOException {
        responder(intercambio, 200, "text/plain; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange intercambio, JSONArray array) throws IOException {
        responder(intercambio, 200, "application/json; charset=utf-8", array.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void responder(HttpExchange intercambio, int estado, String tipo, byte[] cuerpo) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
