/*
 * Console client that turns command-line arguments into one Poruka request, sends it through
 * TCPEchoClient and prints the reply. posalji maps each command to a request code (5, 7, 9 or 11).
 * It returns early with an error in Gr when the command is unknown or an operand file is missing.
 * izvrsi connects, sends and disconnects. main tells replies apart by code: 6 carries a new job
 * id, 8 a status table, and 10 a result that posalji has already written to a file.
 */
package Klase;

import java.io.File;
import java.net.InetAddress;
import poruka.Poruka;

/**
 * Konzolni klijent: java Klase.Klijent <host> <ime klijenta> <komanda> [argumenti]
 *   zadaj <operacija> <matrica> [vektor] <rezultat>   operandi su C:\Temp\DRSTanja\Dokumenta\<ime>.txt
 *   status
 *   rezultat <id posla>                                 rezultat ide u C:\Temp\DRSTanja\Dokumenta\<rezultat>.txt
 *   zaustavi <id posla>
 */
public class Klijent {

    static final String UPOTREBA = "java Klase.Klijent <host> <ime klijenta> <komanda> [argumenti]\n"
            + "  zadaj <operacija> <matrica> [vektor] <rezultat>\n  status\n  rezultat <id posla>\n  zaustavi <id posla>";

    /**
     * A nonzero accessServer result yields a reply holding only an error text, and nothing is
     * sent.
     */
    public static Poruka izvrsi(TCPEchoClient klijent, Poruka zahtev) {
        if (klijent.accessServer() != 0) {
            Poruka greska = new Poruka();
            greska.setGr("Server nije dostupan");
            return greska;
        }
        Poruka odgovor = klijent.posaljiPoruku(zahtev);
        klijent.raskini();
        return odgovor;
    }

    /**
     * Salje zahtev iz argumenata komandne linije; primljeni rezultat upisuje u fajl.
     */
    public static Poruka posalji(String... args) throws Exception {
        // args[0] is the server host and args[1] the client name passed to the connection.
        TCPEchoClient klijent = new TCPEchoClient(InetAddress.getByName(args[0]), args[1]);
        Poruka zahtev;
        switch (args[2]) {
            case "zadaj":
                zahtev = new Poruka(5);
                zahtev.setOp(args[3]);
                zahtev.setOp1(new File(args[4]));
                zahtev.setOp11(Fun.DajFile2(args[4]));
                // Seven or more arguments mean a vector is given: host, name, zadaj, operation,
                // matrix, vector, result.
                if (args.length > 6) {
                    zahtev.setOp2(new File(args[5]));
                    zahtev.setOp22(Fun.DajFile2(args[5]));
                }
                if (zahtev.getOp11() == null || args.length > 6 && zahtev.getOp22() == null) {
                    // Names the matrix (index 4) if it is missing, otherwise the vector (index 5);
                    // the request is returned without contacting the server.
                    zahtev.setGr("Nema fajla C:\\Temp\\DRSTanja\\Dokumenta\\" + args[zahtev.getOp11() == null ? 4 : 5] + ".txt");
                    return zahtev;
                }
                zahtev.setRez(args[args.length - 1]);
                break;
            case "status":
                zahtev = new Poruka(7);
                break;
            case "rezultat":
                zahtev = new Poruka(9);
                zahtev.setPoId(Long.parseLong(args[3]));
                break;
            case "zaustavi":
                zahtev = new Poruka(11);
                zahtev.setPoId(Long.parseLong(args[3]));
                break;
            default:
                zahtev = new Poruka();
                zahtev.setGr("Nepoznata komanda " + args[2] + "\n" + UPOTREBA);
                return zahtev;
        }
        Poruka odgovor = izvrsi(klijent, zahtev);
        // Only a code-10 reply with content writes a file, named by the reply's Rez.
        if (odgovor.getOpId() == 10 && odgovor.getRezultat1() != null) {
            Fun.KreirajFile(odgovor.getRezultat1(), odgovor.getRez());
        }
        return odgovor;
    }

    public static void main(String[] args) throws Exception {
        Poruka odgovor = posalji(args);
        // Error text takes precedence over every reply code.
        if (!odgovor.getGr().isEmpty()) {
            System.out.println("Greska: " + odgovor.getGr());
        } else if (odgovor.getOpId() == 6) {
            System.out.println("Posao zadat, ID: " + odgovor.getPoId());
        } else if (odgovor.getOpId() == 8) {
            // Reply fields are parallel ';'-separated lists, with index i describing one job in
            // each; an empty Temp splits into one empty element, so nothing is printed.
            String[] id = odgovor.getTemp().split(";"), st = odgovor.getStatus().split(";"),
                    op = odgovor.getOp().split(";"), rez = odgovor.getRez().split(";");
            for (int i = 0; i < id.length && !id[i].isEmpty(); i++) {
                System.out.println(id[i] + "  " + op[i] + "  " + rez[i] + "  " + st[i]);
            }
        } else if (odgovor.getOpId() == 10 && odgovor.getRezultat1() != null) {
            System.out.println("Rezultat upisan u " + odgovor.getRez() + " (" + odgovor.getStatus() + ")");
        } else {
            System.out.println(odgovor.getStatus() + " " + odgovor.getOpis());
        }
    }
}
