// Part of the stand-in of the host platform: runs one operation on bills of a JSON data file, as
// the host would, prints the result and writes the data file back.
package standin;

import java.nio.file.Path;
import java.nio.file.Paths;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class Launcher {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: <data file> <entity> <operation> <pk,pk,...> [name=value ...]");
            System.exit(2);
        }
        Path dataFile = Paths.get(args[0]);
        Store.load(dataFile);
        String[] pkTexts = args[3].split(",");
        Object[] pks = new Object[pkTexts.length];
        for (int i = 0; i < pkTexts.length; i++) {
            pks[i] = pkTexts[i].matches("-?\\d+") ? (Object) Long.valueOf(pkTexts[i]) : pkTexts[i];
        }
        OperateOption option = OperateOption.create();
        for (int i = 4; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            option.setVariableValue(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        OperationResult result = OperationServiceHelper.executeOperate(args[2], args[1], pks, option);
        System.out.println("success: " + result.isSuccess());
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            System.out.println(info.getLevel() + "\t" + info.getPkValue() + "\t" + info.getTitle() + "\t" + info.getMessage());
        }
        Store.write(dataFile);
    }
}
