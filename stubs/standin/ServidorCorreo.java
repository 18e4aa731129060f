/*
 * Stand-in for the mail server that EnviaEmail sends through, which can't be had here: a small
 * SMTP receiver (HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT) on 127.0.0.1 that keeps and prints
 * each message it gets. By hand, after `mvn compile`:
 *   java -cp target/classes standin.ServidorCorreo [port, 25 by default]
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServidorCorreo implements Runnable {

    /** Each message: its RCPT addresses, one a line, a blank line, then the text that DATA sent. */
    public final List<String> mensajes = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket socket = new ServerSocket();

    public ServidorCorreo(int puerto) throws IOException {
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", puerto));
        new Thread(this).start();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket cliente = socket.accept()) {
                atiende(cliente);
            } catch (IOException e) {
                // conexion cerrada, o el servidor detenido
            }
        }
    }

    private void atiende(Socket cliente) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(cliente.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = cliente.getOutputStream();
        responde(out, "220 correo listo");
        StringBuilder destinatarios = new StringBuilder();
        String linea;
        while ((linea = in.readLine()) != null) {
            String orden = (linea + "    ").substring(0, 4).toUpperCase();
            if (orden.equals("DATA")) {
                responde(out, "354 termina con <CRLF>.<CRLF>");
                StringBuilder texto = new StringBuilder(destinatarios).append("\r\n");
                while ((linea = in.readLine()) != null && !linea.equals(".")) {
                    texto.append(linea.startsWith(".") ? linea.substring(1) : linea).append("\r\n");
                }
                mensajes.add(texto.toString());
                System.out.println(texto);
                destinatarios.setLength(0);
                responde(out, "250 recibido");
            } else if (orden.equals("RCPT")) {
                destinatarios.append(linea.substring(linea.indexOf(':') + 1).trim()).append("\r\n");
                responde(out, "250 ok");
            } else if (orden.equals("QUIT")) {
                responde(out, "221 adios");
                return;
            } else if (Arrays.asList("HELO", "EHLO", "MAIL", "RSET", "NOOP").contains(orden)) {
                responde(out, "250 ok");
            } else {
                responde(out, "502 no implementado");
            }
        }
    }

    private static void responde(OutputStream out, String linea) throws IOException {
        out.write((linea + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public void detener() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        new ServidorCorreo(args.length > 0 ? Integer.parseInt(args[0]) : 25);
    }
}
