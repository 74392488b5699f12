/*
 * Keeps a person's fingers and reads and writes them as a JSON array of finger objects. Parsing
 * accepts the code under "codigo" or "codDedo". Templates are accepted as a "trilhas" array or a
 * single "trilhaBiometrica" string. format always writes "codigo" and "trilhas" with Base64
 * templates. add either replaces an existing finger's templates or appends a new finger within the
 * configured limit.
 */
package com.fenvanix.pontual.agent.biometrics;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.jboss.resteasy.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DedoList extends ArrayList<DedoInfo> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DedoList.class);

    public DedoList() {
    }

    public DedoList(String value) {
        parse(value);
    }

    /**
     * Codes are returned in list order; parsed input may contain duplicates.
     */
    public int[] getCodigosRegistrados() {
        int[] codigos = new int[this.size()];
        for (int i = 0; i < this.size(); i++) {
            codigos[i] = get(i).getCodigo();
        }
        return codigos;
    }

    /**
     * A null code yields null. Otherwise the first finger whose code matches is returned.
     */
    public DedoInfo getByCodigo(Integer codigo) {
        if (codigo == null) {
            return null;
        }

        for (DedoInfo dedo : this) {
            if (dedo.getCodigo() == codigo) {
                return dedo;
            }
        }

        return null;
    }

    /**
     * codigo must not be null, since equals is called on it.
     */
    public DedoList removeByCodigo(Integer codigo) {
        removeIf(dedoInfo -> codigo.equals(dedoInfo.getCodigo()));
        return this;
    }

    /**
     * Example: with maxFingerCount 2 and fingers 1 and 6 stored, adding finger 1 replaces its
     * templates, while adding finger 7 throws. The limit applies only to new fingers.
     */
    public DedoList add(Integer codigoDedo, byte[] trilha, DeviceConfiguration configuration) throws CaptureFailedException {
        DedoInfo dedo = getByCodigo(codigoDedo);
        if (dedo != null) {
            dedo.setTrilha(trilha);
            return this;
        } else if (size() >= configuration.getMaxFingerCount()) {
            throw new CaptureFailedException("O número máximo de digitais para esta pessoa" +
                    " foi atingido. Caso seja necessário capturar novas digitais para esta pessoa, aumente o máximo de" +
                    " digitais na 'Configurações de Biometria' para a entidade selecionada.");
        }

        dedo = new DedoInfo();
        dedo.setCodigo(codigoDedo);
        dedo.addTrilha(trilha);
        add(dedo);
        return this;
    }

    /**
     * Null or empty input leaves the list empty. If the JSON is malformed, the error is logged and
     * any fingers parsed before the failure remain in the list.
     */
    private void parse(String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        try (JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(value.getBytes())))) {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                DedoInfo dedo = new DedoInfo();
                while (jsonReader.hasNext()) {
                    switch (jsonReader.nextName()) {
                        case "codigo":
                        case "codDedo":
                            // Both keys set the same field, so when both appear the later one
                            // wins. An object without either key keeps code 0.
                            dedo.setCodigo(jsonReader.nextInt());
                            break;
                        case "trilhas":
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                dedo.addTrilha(jsonReader.nextString());
                            }
                            jsonReader.endArray();
                            break;
                        case "trilhaBiometrica":
                            dedo.addTrilha(jsonReader.nextString());
                            break;
                        default:
                            jsonReader.skipValue();
                    }
                }
                // Added before endObject is checked, so a finger whose object is malformed after
                // its last key is still kept.
                add(dedo);
                jsonReader.endObject();
            }
            jsonReader.endArray();
        } catch (IllegalStateException | IOException ex) {
            LOGGER.warn("Falha ao efetuar o parse da trilha biometrica {}", value);
        }
    }

    /**
     * An empty list gives "" rather than "[]", which parse reads back as no fingers. Example:
     * [{"codDedo":3,"trilhaBiometrica":"X"}] is written back as [{"codigo":3,"trilhas":["X"]}].
     */
    public String format() {
        if (isEmpty()) {
            return "";
        }
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(outputStream));
            writer.beginArray();
            for (DedoInfo dedo : this) {
                writer.beginObject();
                writer.name("codigo").value(dedo.getCodigo());
                writer.name("trilhas");
                writer.beginArray();
                for (byte[] trilha : dedo.getTrilhas()) {
                    writer.value(Base64.encodeBytes(trilha));
                }
                writer.endArray();
                writer.endObject();
            }
            writer.endArray();
            // The writer buffers its output, so it must be flushed before the bytes are read from
            // outputStream.
            writer.flush();
            return outputStream.toString();
        } catch (IOException e) {
            LOGGER.warn("Falha ao efetuar o format da trilha biometrica", e);
        }
        // Reached only after an IOException, giving the same "" as an empty list.
        return "";
    }
}
