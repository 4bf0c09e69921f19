package lorvivia.interfaces;

import enumerators.By;

import java.util.List;

import lorvivia.implement.KeyToPress;

/**
 * Metódos que poderão ser implementados pelos controles
 *
 */
public interface Lorvivia {

    /**
     * Criar a intância para a criação e manipulação com o site
     *
     * @throws java.lang.Exception
     */
    public void start() throws Exception;

    /**
     * Fecha a instâncias criada pelo start
     *
     * @throws java.lang.Exception Exception
     */
    public void stop() throws Exception;

    /**
     * Buscar o controle passado pelo parâmetro
     *
     * @param tpBy
     * @param value
     * @return
     * @throws java.lang.Exception Exception
     */
    public ICtrlWeb searchCtrlWeb(By tpBy, String value) throws Exception;
    
    /**
     * Buscar mais de um elemento com a mesma tag
     * @param tpBy
     * @param value
     * @return uma lista de controles web
     * @throws Exception 
     */
    public List<ICtrlWeb> searchCtrlsWeb(By tpBy, String value) throws Exception;

    /**
     * Volta uma página no histórico do navegador
     */
    public void backPage();

    /**
     * Atualiza a pagina do navegador
     */
    public void RefreshPage(); 
    
    /**
     * Enviar um SMS
     * @param msg 
     */
    public void sendSms(String msg);
    
    /**
     * Enviar um SMS
     * @param phone
     * @param msg 
     */
    public void sendSms(String phone, String msg);
    
    /**
     * Mover o scroll vertical e horizontal para uma posição ou elemento
     * @param x quantos pixels quer mover
     * @param y
     * @throws java.lang.InterruptedException
     */
    public void scroll(int x, int y) throws InterruptedException;
    
    
    /**
     * Mover o scroll para uma posição ou elemento
     * @param x quantos pixels quer mover
     * @param y
     * @param tpby Tipo de tag
     * @param valor a ser pesquisado
     * @throws java.lang.InterruptedException
     */
    public void scroll(int x, int y, By tpby, String valor) throws InterruptedException;
    
    /**
     * Basta preencher a tecla que quer clicar
     * @param key
     * @return 
     * @throws java.lang.Exception
     */
    public boolean keyPress(KeyToPress key) throws Exception;
    
    
    /**
     * Basta preencher a tecla que quer clicar e o método vai fazer o loop para clicar nas teclas
     * @param keys
     * @return 
     * @throws java.lang.InterruptedException
     * @throws java.lang.Exception
     */
    public boolean keyPress(List<KeyToPress> keys) throws InterruptedException, Exception;
    
    /**
     * @param segundos é o tempo maximo aguardado até o ExpectedResult
     * @return Pegar o PrintScreen onde o mouse está
     * @throws java.lang.Exception
     */
    public String takeScreenShot(int segundos) throws Exception;
    /**
     * Tira o printScreen da posição do mouse
     * @return
     * @throws Exception 
     */
    public String takeScreenShot() throws Exception;
    
    /**
     * Pegar o printScreen do robot
     * @param segundos é o tempo maximo aguardado até o ExpectedResult
     * @return Pegar o PrintScreen onde o mouse está
     * @throws java.lang.Exception
     */
    public String takeScreenShotRaw(int segundos) throws Exception;
    
    /**
     * Pegar o printScreen do robot
     * @return
     * @throws java.lang.Exception
     */
    public String takeScreenShotRaw() throws Exception;
    
    /**
     * Em algumas páginas é necessário esperar algum processamento de algum serviço, como pressionar o 5 letter
     * independente da página, o Selenium não espera ou se espera não achar o elemento, e se não achar o elemento
     * não tem como ele pressionar o 5 letter, então é necessário esperar um tempo até o elemento ser encontrado
     * @param valor
     */
    public void setWaitTime(int valor);
    
}
