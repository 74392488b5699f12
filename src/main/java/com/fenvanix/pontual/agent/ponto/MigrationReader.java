/*
 * Reads database migrations from an XML stream: each migration element anywhere in the document
 * becomes a Migration with its numeric id, update commands and rollback commands, kept in document
 * order. Reading leaves the stream open; close releases it, so the reader fits try-with-resources.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.ponto.model.Migration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MigrationReader implements AutoCloseable {

    private final InputStream inputStream;

    public MigrationReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Parse and parser-setup failures are rethrown as IOException, so callers handle one exception
     * type together with stream errors.
     */
    public List<Migration> read() throws IOException {
        try {
            List<Migration> migrations = new ArrayList<>();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document doc = docBuilder.parse(inputStream);
            NodeList migrationNodeList = doc.getElementsByTagName("migration");

            for (int i = 0; i < migrationNodeList.getLength(); i++) {
                migrations.add(parseMigration((Element) migrationNodeList.item(i)));
            }
            return migrations;
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException("Falha ao ler as migrações", e);
        }
    }

    private Migration parseMigration(Element element) {
        // A missing or non-numeric id makes parseInt throw NumberFormatException, which read does
        // not wrap.
        int id = Integer.parseInt(element.getAttribute("id"));
        // Takes the first updateCommands and rollbackCommands descendants; a migration lacking
        // either passes null to parseCommands, which then fails.
        List<String> updateCommands = parseCommands((Element) element.getElementsByTagName("updateCommands").item(0));
        List<String> rollbackCommands = parseCommands((Element) element.getElementsByTagName("rollbackCommands").item(0));
        return new Migration(id, updateCommands, rollbackCommands);
    }

    private List<String> parseCommands(Element element) {
        List<String> commands = new ArrayList<>();
        NodeList commandElements = element.getElementsByTagName("command");
        for (int i = 0; i < commandElements.getLength(); i++) {
            Element commandElement = (Element) commandElements.item(i);
            // getTextContent returns the command's whole text, nested text and surrounding
            // whitespace included, unchanged.
            commands.add(commandElement.getTextContent());
        }
        return commands;
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
