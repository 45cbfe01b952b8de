// Stand-in for the host framework's settings: <bankLoginId>.properties in the folder named by ebg.config.dir.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class EBConfigBuilder {
    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    public Properties load(String bankLoginId) {
        File file = new File(System.getProperty("ebg.config.dir", "."), bankLoginId + ".properties");
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            settings.load(reader);
        } catch (IOException e) {
            throw new ReceiptException(ResManager.loadKDString("读取银行登录配置失败：", "EBConfigBuilder_0",
                    "ebg-receipt-common", new Object[0]) + file, e);
        }
        return settings;
    }

    public <T> T buildConfig(Class<T> clazz, String bankLoginId) {
        Properties settings = load(bankLoginId);
        try {
            T config = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                String value = settings.getProperty(field.getName());
                if (value != null) {
                    field.setAccessible(true);
                    field.set(config, value.trim());
                }
            }
            return config;
        } catch (ReflectiveOperationException e) {
            throw new ReceiptException(e.getMessage(), e);
        }
    }
}
