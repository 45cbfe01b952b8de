// Stand-in for the host framework's front machine request base: pack, send, read the reply, parse.
package kd.ebg.receipt.business.receipt.atom;

import java.util.Properties;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public abstract class AbstractBankReceiptImpl implements IBankReceipt {
    @Override
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        String requestStr = pack(request);
        ConnectionFactory factory = new ConnectionFactory();
        configFactory(factory);
        return parse(request, factory.send(requestStr));
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        Properties settings = EBConfigBuilder.getInstance().load(EBContext.getContext().getBankLoginID());
        factory.setHost(settings.getProperty("frontHost"));
        factory.setPort(Integer.parseInt(settings.getProperty("frontPort")));
        factory.setCharset(settings.getProperty("charset"));
    }
}
